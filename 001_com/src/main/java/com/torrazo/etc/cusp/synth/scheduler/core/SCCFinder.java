package com.torrazo.etc.cusp.synth.scheduler.core;

import com.torrazo.etc.cusp.common.logging.CuspLogger;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This is an implementation of Tarjan's algorithm to find strongly connected
 * components of a directed graph.
 **/
public class SCCFinder{
   /**
    * Holds the lowlink root for each visited node; containsKey therefore marks a node as visited.
    */
   private Hashtable       _nodeToRoot;     // tree root of each node, used within strong connect per start node 
   private Collection      _inComponent;    // component checked
   private Stack           _stack;	         // for pushing back to the tree
   private List            _visitOrder;     // order in which each node is visited, used to find min children
   private CuspLogger      _log;
   
   private Collection      _strongComponents; // result
   AdjacencyList           _adjacencyList;    // input graph

   private static final boolean DBG = false;

   // simple LIFO stack backed by a linked list
   private static final class Stack{ 
      LinkedList stack;

      public Stack(){
	stack = new LinkedList();
      }

      public void push(Object obj){
	stack.addFirst(obj);
      }

      public Object pop(){
	return stack.removeFirst();
      }
   }
   
   // returns the collection of strong components
   public Collection findStrongComponents(AdjacencyList adjacencyList){
      _log = CuspLogger.getLogger();
      _nodeToRoot = new Hashtable();
      _inComponent = new HashSet();
      _stack = new Stack();
      _visitOrder = new LinkedList();
      _strongComponents = new HashSet();
      _adjacencyList = adjacencyList;

      // call strongconnect on all nodes 
      Collection coll = _adjacencyList.getNodes();
      Iterator keyItr = coll.iterator();
      while (keyItr.hasNext()){
         Object node = keyItr.next();
         if(!_nodeToRoot.containsKey(node)){
            _visit(node);
         }
      }
      return _strongComponents;
   }

   // find strong connection based on start node,
   // store strongly connected components in a collection, and call on each child
   private void _visit(Object node){
      // Each node starts as its own root and moves to the earliest-visited root reachable from it
      // that is still on the stack.
      _nodeToRoot.put(node,node);//default root to itself
      
      _stack.push(node);//push node
      _visitOrder.add(node);
   
      Collection coll = _adjacencyList.getConsumers(node); 
      Iterator itr = coll.iterator(); 
      
      while(itr.hasNext()){
         Object cons = itr.next();
         if(!_nodeToRoot.containsKey(cons)){
            _visit(cons);
         }
         // Nodes already assigned to a component are skipped, so a cross edge to a finished
         // component cannot merge roots.
         if(!_inComponent.contains(cons)){
            Object root = _min(_nodeToRoot.get(node),_nodeToRoot.get(cons));
            if(_nodeToRoot.containsKey(node)){
               _nodeToRoot.remove(node);
            }
            _nodeToRoot.put(node,root);
         }
      }
      // A node that is still its own root heads a component: everything pushed since it, up to and
      // including it, is popped.
      if(_nodeToRoot.get(node) == node){
         // generate a component based on the stack
         Object fromStack = null ;
         Collection thisComponent = new HashSet();
         do{
            fromStack = _stack.pop();
            _inComponent.add(fromStack);
            thisComponent.add(fromStack);
         }while(fromStack != node); //check for component break condition
         _strongComponents.add(thisComponent);//populate final strong components collection
      }
   }
   // returns whichever node was visited first
   private Object _min(Object first, Object second){
      // indexOf is linear in the number of visited nodes, so each comparison costs O(n).
      if(_visitOrder.indexOf(first) < _visitOrder.indexOf(second)){
         return first;
      }
      else{
         return second;
      }
   }

}
