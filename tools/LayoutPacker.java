/*
 * Turns each numbered text layout in a directory into a binary tree of nodes and bundles the
 * layouts into pack files by id range. main walks the directory, calls layout on each file's lines
 * and collects the bytes per group in id order. layout parses the lines into Node trees with the
 * help of strip, tokens, lookup, number and property, then serialises them through write. main
 * then writes each group as a header of ids and offsets followed by the layout bytes.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Packs the screen layouts written as text in src/main/layouts/ID.txt into the /ui/G.pd packs that
 * ScreenBuilder.forId reads through ResourceLoader.getUiImage and MapReader (G 1: id < 60, 2: < 80, 3: < 110,
 * 4: < 160, 5: < 300). Run from the project's root after changing a layout: java tools/LayoutPacker.java
 *
 * Layout text: one node a line, indented two spaces a level under its parent; '#' starts a comment.
 *   [template] KIND key=value ...   KIND: SLOT AVATAR LABEL STW STYLED PLOT GAUGE FRAME LG IW STP LIST or a number;
 *                                    keys: root x y w h l t r b maxw minw maxh minh ox oy id flags, or dN (data[N]);
 *                                    a value may be a|b|c (or-ed). Template nodes come first; one root node.
 *   @TAG field ...                   a property of the node above, fields as MapReader reads them for that tag:
 *                                    123 or 0xFF s32, b5 s8, s5 s16, "text" UTF, [1 2 3] u8 count + s32 each,
 *                                    {"a" "b"} u8 count + UTF each.
 */
public class LayoutPacker {
    /**
     * Each entry is NAME:code. lookup falls back to parsing the name as a number, so a kind that
     * is not listed can be written as digits.
     */
    static final String[] KINDS = { "SLOT:1", "AVATAR:2", "LABEL:3", "STW:4", "STYLED:5", "PLOT:6", "GAUGE:7",
            "FRAME:8", "LG:50", "IW:51", "STP:52", "LIST:53" };
    /**
     * dN keys skip this table and use N directly, so d19 and id write the same key byte.
     */
    static final String[] KEYS = { "root:0", "x:2", "y:3", "w:4", "h:5", "l:8", "t:9", "r:10", "b:11", "maxw:12",
            "minw:13", "maxh:14", "minh:15", "ox:17", "oy:18", "id:19", "flags:20" };

    /**
     * data holds key/value pairs written as a u8 key and an s32 value. props holds property bytes
     * that are already encoded. children are written recursively after the props.
     */
    static class Node {
        int kind;
        List<int[]> data = new ArrayList<>();
        List<byte[]> props = new ArrayList<>();
        List<Node> children = new ArrayList<>();
    }

    public static void main(String[] args) throws IOException {
        File dir = new File(args.length > 0 ? args[0] : "src/main/layouts");
        File out = new File(args.length > 1 ? args[1] : "src/main/resources/ui");
        // The group maps to (id to layout bytes). TreeMap keeps the ids ascending, so the id table
        // and the offsets below come out in the same order.
        TreeMap<Integer, TreeMap<Integer, byte[]>> groups = new TreeMap<>();
        for (File f : dir.listFiles()) {
            if (!f.getName().endsWith(".txt"))
                continue;
            // A file name must be digits plus .txt, or parseInt throws. For example, 75.txt gives
            // id 75, which falls in group 2.
            int id = Integer.parseInt(f.getName().replace(".txt", ""));
            int group = id < 60 ? 1 : id < 80 ? 2 : id < 110 ? 3 : id < 160 ? 4 : 5;
            try {
                groups.computeIfAbsent(group, g -> new TreeMap<>()).put(id, layout(Files.readAllLines(f.toPath())));
            } catch (RuntimeException e) {
                // The exception is rethrown with the file path, so a parse error names the layout
                // it came from.
                throw new RuntimeException(f + ": " + e.getMessage(), e);
            }
        }
        out.mkdirs();
        for (int group : groups.keySet()) {
            TreeMap<Integer, byte[]> layouts = groups.get(group);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(bytes);
            // The header is the count, the ids, then count+1 cumulative offsets starting at 0, so
            // layout k spans offsets k to k+1. Layouts of 10 and 25 bytes give the offsets 0, 10,
            // 35.
            o.writeShort(layouts.size());
            for (int id : layouts.keySet())
                o.writeShort(id);
            o.writeShort(layouts.size() + 1);
            int offset = 0;
            o.writeShort(0);
            for (byte[] layout : layouts.values()) {
                offset += layout.length;
                // Offsets are written as u16, so a pack whose layouts total more than 0xFFFF bytes
                // cannot be addressed.
                if (offset > 0xFFFF)
                    throw new IOException("pack " + group + " over 64 KB");
                o.writeShort(offset);
            }
            for (byte[] layout : layouts.values())
                o.write(layout);
            try (FileOutputStream f = new FileOutputStream(new File(out, group + ".pd"))) {
                f.write(bytes.toByteArray());
            }
            System.out.println("ui/" + group + ".pd: " + layouts.keySet());
        }
    }

    /**
     * path holds the open ancestor at each depth, and last is the most recent node, which receives
     * the @ property lines that follow it.
     */
    static byte[] layout(List<String> lines) throws IOException {
        List<Node> templates = new ArrayList<>();
        Node root = null;
        List<Node> path = new ArrayList<>();
        Node last = null;
        for (String raw : lines) {
            String line = strip(raw);
            if (line.trim().isEmpty())
                continue;
            // Depth is the number of leading spaces divided by 2, with the remainder dropped, so 5
            // spaces give depth 2.
            int depth = (line.length() - line.replaceAll("^ +", "").length()) / 2;
            List<String> tokens = tokens(line.trim());
            if (tokens.get(0).startsWith("@")) {
                // An @ line before any node finds last null and throws.
                last.props.add(property(tokens));
                continue;
            }
            Node node = new Node();
            boolean template = tokens.get(0).equals("template");
            if (template)
                tokens.remove(0);
            node.kind = lookup(KINDS, tokens.get(0));
            for (String t : tokens.subList(1, tokens.size())) {
                String[] kv = t.split("=", 2);
                int key = kv[0].matches("d\\d+") ? Integer.parseInt(kv[0].substring(1)) : lookup(KEYS, kv[0]);
                int value = 0;
                // The parts of a value are or-ed together, so 1|0x10 gives 17.
                for (String part : kv[1].split("\\|"))
                    value |= number(part);
                node.data.add(new int[] { key, value });
            }
            // Trimming path to the line's depth makes path[depth-1] the parent. A line indented
            // more than one level deeper than its predecessor makes that get throw.
            while (path.size() > depth)
                path.remove(path.size() - 1);
            // Templates at depth 0 are kept in file order. A second non-template node at depth 0
            // is rejected.
            if (depth == 0) {
                if (template)
                    templates.add(node);
                else if (root == null)
                    root = node;
                else
                    throw new IllegalArgumentException("two root nodes");
            } else {
                path.get(depth - 1).children.add(node);
            }
            path.add(node);
            last = node;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bytes);
        // The layout is a u8 template count, each template tree, then the root tree.
        o.writeByte(templates.size());
        for (Node t : templates)
            write(o, t);
        write(o, root);
        return bytes.toByteArray();
    }

    /**
     * Nodes are written depth-first in pre-order: kind, data pairs, props, then the child count
     * and each child.
     */
    static void write(DataOutputStream o, Node n) throws IOException {
        o.writeByte(n.kind);
        o.writeByte(n.data.size());
        for (int[] kv : n.data) {
            o.writeByte(kv[0]);
            o.writeInt(kv[1]);
        }
        o.writeByte(n.props.size());
        for (byte[] p : n.props)
            o.write(p);
        if (n.children.size() > 127)
            throw new IOException("over 127 children");
        o.writeByte(n.children.size());
        for (Node c : n.children)
            write(o, c);
    }

    static byte[] property(List<String> tokens) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bytes);
        o.writeByte(Integer.parseInt(tokens.get(0).substring(1)));
        for (String t : tokens.subList(1, tokens.size())) {
            if (t.startsWith("\"")) {
                o.writeUTF(t.substring(1, t.length() - 1));
            } else if (t.startsWith("[") || t.startsWith("{")) {
                List<String> items = tokens(t.substring(1, t.length() - 1));
                o.writeByte(items.size());
                for (String item : items) {
                    // A [ list writes each item as an s32. A { list expects quoted items and
                    // writes them as UTF without their quotes.
                    if (t.startsWith("["))
                        o.writeInt(number(item));
                    else
                        o.writeUTF(item.substring(1, item.length() - 1));
                }
            } else if (t.startsWith("b")) {
                o.writeByte(number(t.substring(1)));
            } else if (t.startsWith("s")) {
                o.writeShort(number(t.substring(1)));
            } else {
                o.writeInt(number(t));
            }
        }
        return bytes.toByteArray();
    }

    /**
     * The string is split on spaces, but a quoted string or a bracketed list stays one token, so
     * [1 2 3] is a single token. Lists end at their first closing bracket and cannot nest.
     */
    static List<String> tokens(String s) {
        List<String> out = new ArrayList<>();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == ' ') {
                i++;
                continue;
            }
            int end;
            if (c == '"') {
                end = s.indexOf('"', i + 1) + 1;
            } else if (c == '[' || c == '{') {
                end = s.indexOf(c == '[' ? ']' : '}', i) + 1;
            } else {
                end = s.indexOf(' ', i);
                if (end < 0)
                    end = s.length();
            }
            out.add(s.substring(i, end));
            i = end;
        }
        return out;
    }

    /**
     * A # inside double quotes is kept, and the first # outside them cuts the rest of the line.
     */
    static String strip(String line) {
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"')
                quoted = !quoted;
            else if (c == '#' && !quoted)
                return line.substring(0, i);
        }
        return line;
    }

    /**
     * Matching name plus the colon keeps x from matching maxw.
     */
    static int lookup(String[] table, String name) {
        for (String entry : table)
            if (entry.startsWith(name + ":"))
                return Integer.parseInt(entry.substring(name.length() + 1));
        return Integer.parseInt(name);
    }

    /**
     * Hex is parsed as a long and then cast, so 0xFFFFFFFF becomes -1, and -0x10 gives -16.
     */
    static int number(String s) {
        return s.startsWith("0x") ? (int) Long.parseLong(s.substring(2), 16)
                : s.startsWith("-0x") ? -Integer.parseInt(s.substring(3), 16) : Integer.parseInt(s);
    }
}
