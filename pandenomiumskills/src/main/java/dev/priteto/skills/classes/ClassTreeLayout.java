/*
 * Places class rows on vertical lanes for drawing as a tree: rows are grouped by parent, walked
 * depth-first from base-tier roots, and every leaf takes the next lane while each parent is
 * centred on its children. Rows never reached from a root, such as orphans, are laid out
 * afterwards, and ancestry collects a row's chain of parents.
 */
package dev.priteto.skills.classes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Deterministic vertical-lane layout for the class tree. */
public final class ClassTreeLayout { public record Node(ClassNetwork.Row row, double lane) {} public record Edge(String parent,String child) {} public record Tree(List<Node> nodes, List<Edge> edges, int lanes) {}
 /**
  * The children map keeps input order, so identical input always yields the same lanes; the
  * returned lane count equals the number of leaf lanes used, and nodes are listed children before
  * parents.
  */
 public static Tree layout(List<ClassNetwork.Row> rows) { Map<String,List<ClassNetwork.Row>> children=new LinkedHashMap<>(); for (ClassNetwork.Row row:rows) children.computeIfAbsent(row.parent(),key->new ArrayList<>()).add(row); List<Node> nodes=new ArrayList<>(); List<Edge> edges=new ArrayList<>(); int[] lane={0}; Set<String> visited=new HashSet<>(); for (ClassNetwork.Row root:rows) if (root.tier()==0) visit(root,children,nodes,edges,lane,visited); for (ClassNetwork.Row row:rows) if(!visited.contains(row.id())) visit(row,children,nodes,edges,lane,visited); return new Tree(List.copyOf(nodes),List.copyOf(edges),lane[0]); }
 // leaves take the next free lane; a parent sits midway between its first and last child
 private static double visit(ClassNetwork.Row row,Map<String,List<ClassNetwork.Row>> children,List<Node> nodes,List<Edge> edges,int[] lane,Set<String> visited){ if(!visited.add(row.id()))return lane[0]; List<ClassNetwork.Row> next=children.getOrDefault(row.id(),List.of()); double first=-1,last=-1; for(ClassNetwork.Row child:next) if(!visited.contains(child.id())){ double at=visit(child,children,nodes,edges,lane,visited); if(first<0)first=at; last=at; edges.add(new Edge(row.id(),child.id()));} double y=first<0?lane[0]++:(first+last)/2.0; nodes.add(new Node(row,y)); return y;}
 /**
  * Follows parent links from current, stopping at an unknown id or a repeat, so a cycle ends the
  * loop; an unknown starting id yields an empty set.
  */
 public static Set<String> ancestry(List<ClassNetwork.Row> rows,String current){Map<String,ClassNetwork.Row> byId=new HashMap<>(); rows.forEach(r->byId.put(r.id(),r));Set<String>result=new HashSet<>();while(byId.containsKey(current)&&result.add(current))current=byId.get(current).parent();return result;}
}
