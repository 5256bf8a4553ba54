/*
 * Resolves simple slash-separated paths against a DOM tree, comparing element names
 * case-insensitively. Each segment may carry a 1-based position in brackets, as in "ad/item[2]";
 * without brackets the first match is taken, and in the list methods "[*]" takes every match.
 * getTextByPath follows a single node through selectNode and returns its first child's value,
 * while the list methods walk level by level through selectNodes. The first segment names the
 * starting node itself and is never matched, and a Document path skips the empty segment before a
 * leading slash.
 */
package com.tencent.ads.utility;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML文件解析工具类
 */
public class XmlPathUtils
{
    /**
     * Drops everything from the first [ on, e.g. "item[2]" becomes "item".
     */
    private static String stripIndexSuffix(String path)
    {
        int id = path.indexOf("[");
        if (id != -1)
        {
            return path.substring(0, id);
        }
        return path;
    }

    public static String getTextByPath(Document dom, String path)
    {
        // For example, "/vast/ad/title" splits into "", "vast", "ad" and "title". Starting at
        // index 1 treats "vast" as the document element, so its name is not checked and only "ad"
        // and "title" are searched.
        String[] nodeNames = path.split("/");
        Element root = dom.getDocumentElement();
        Node node = selectNode(root, nodeNames, path.startsWith("/") ? 1 : 0);
        return getNodeText(node);
    }

    /**
     * Reads only the first child, so for <t>a<b/>c</t> the result is "a". A node with no children,
     * or whose first child is an element, yields null.
     */
    private static String getNodeText(Node node)
    {
        if (node == null || node.getFirstChild() == null)
        {
            return null;
        }
        else
        {
            return node.getFirstChild().getNodeValue();
        }
    }

    /**
     * Starts at index 0, so the first segment stands for node itself: "x/title" reads the title
     * child of node.
     */
    public static String getTextByPath(Node node, String path)
    {
        String[] nodeNames = path.split("/");
        Node pNode = selectNode(node, nodeNames, 0);
        return getNodeText(pNode);
    }

    /**
     * Each pass handles one segment across all current parents, collecting matching children in
     * document order as the next level. A positive index picks the nth match under each parent
     * separately, while 0 or any negative index, such as the -1 from [*], keeps every match. An
     * empty level is returned at once, and with no segments left the input list itself is
     * returned.
     */
    private static ArrayList<Node> selectNodes(ArrayList<Node> pNodes, String[] nodeNames, int index)
    {
        ArrayList<Node> rs = pNodes;

        while (index != nodeNames.length - 1)
        {
            String nodeName = nodeNames[index + 1];
            String name = stripIndexSuffix(nodeName);
            int itemIndex = parseIndex(nodeName);

            ArrayList<Node> cNodes = new ArrayList<Node>();
            for (Node pNode : pNodes)
            {
                NodeList nodes = pNode.getChildNodes();
                int j = 1;
                for (int i = 0; i < nodes.getLength(); ++i)
                {
                    Node n = nodes.item(i);
                    if (n.getNodeName().equalsIgnoreCase(name))
                    {
                        if (itemIndex > 0)
                        {
                            if (j == itemIndex)
                            {
                                cNodes.add(n);
                                break;
                            }
                        }
                        else
                        // select all node
                        {
                            cNodes.add(n);
                        }
                        ++j;
                    }
                }
            }
            if (cNodes.size() <= 0)
            {
                return cNodes;
            }
            else
            {
                index += 1;
                pNodes = cNodes;
                rs = pNodes;
            }
        }

        return rs;
    }

    /**
     * Follows one child per segment: the nth child with a matching name, counting from 1, becomes
     * the new parent. If a segment finds no such child, pNode becomes null, which ends the loop
     * and yields null. Because j starts at 1, an index of 0 or the -1 from [*] never matches.
     */
    private static Node selectNode(Node pNode, String[] nodeNames, int index)
    {
        while (pNode != null && index != nodeNames.length - 1)
        {
            String nodeName = nodeNames[index + 1];
            String name = stripIndexSuffix(nodeName);
            int itemIndex = parseIndex(nodeName);

            int j = 1;
            boolean found = false;
            NodeList nodes = pNode.getChildNodes();
            for (int i = 0; i < nodes.getLength(); ++i)
            {
                Node n = nodes.item(i);
                if (n.getNodeName().equalsIgnoreCase(name))
                {
                    if (j == itemIndex)
                    {
                        pNode = n;
                        index += 1;
                        found = true;
                        break;
                    }
                    ++j;
                }
            }
            // not found
            if (!found)
            {
                pNode = null;
            }
        }

        return pNode;
    }

    /**
     * Reads the text between the first [ and the first ], e.g. "item[3]" gives 3. With no bracket
     * the result is 1, "[*]" gives -1, and non-numeric content makes parseInt throw
     * NumberFormatException.
     */
    private static int parseIndex(String name)
    {
        int indexChar = name.indexOf("[");
        // if no '[' found, that mean select first
        if (indexChar == -1)
        {
            return 1;
        }
        String index = name.substring(indexChar + 1, name.indexOf("]"));
        // if [*], that mean all node selected
        if (index.equals("*"))
        {
            return -1;
        }

        return Integer.parseInt(index);
    }

    /**
     * Wraps the document element as the single starting node and handles a leading slash the same
     * way getTextByPath does.
     */
    public static ArrayList<Node> getNodesByPath(Document dom, String path)
    {
        String[] nodeNames = path.split("/");

        Element root = dom.getDocumentElement();

        ArrayList<Node> rootNodes = new ArrayList<Node>();
        rootNodes.add(root);
        ArrayList<Node> nodes = selectNodes(rootNodes, nodeNames, path.startsWith("/") ? 1 : 0);

        return nodes;
    }

    /**
     * Produces one entry per matched node in the same order, with null for nodes that have no text
     * as their first child.
     */
    public static ArrayList<String> getTextListByPath(Node node, String path)
    {
        ArrayList<Node> nodes = getNodeListByPath(node, path);
        ArrayList<String> texts = new ArrayList<String>();
        int size = nodes.size();
        for (int i = 0; i < size; ++i)
        {
            String text = getNodeText(nodes.get(i));
            texts.add(text);
        }
        return texts;
    }
    /**
     * The first segment stands for node itself, so "x/item[*]" returns all item children of node.
     */
    public static ArrayList<Node> getNodeListByPath(Node node, String path)
    {
        String[] nodeNames = path.split("/");

        ArrayList<Node> rootNodes = new ArrayList<Node>();
        rootNodes.add(node);
        ArrayList<Node> nodes = selectNodes(rootNodes, nodeNames, 0);

        return nodes;
        }
}
