package com.jb.zcamera.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Part of the stand-in for the app's server: the store's catalogue (filters, PiP templates,
 * sticker packs, themes) kept in memory, and its packages, small placeholder zip files (sticker
 * packs as resource packages) made in the data folder when first asked for.
 */
final class StoreData {

    /** The filter store's root module and its two tabs. */
    static final int MODULE_FILTERS = 206;
    static final int MODULE_NEW = 207;
    static final int MODULE_HOT = 208;
    static final int MODULE_PIP = 209;

    static final int PAGE_SIZE = 10;

    /** A 1x1 grey PNG: every preview and icon of the catalogue. */
    static final byte[] PLACEHOLDER_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNoAAAAggCBd81ytgAAAABJRU5ErkJggg==");

    /** One item of the catalogue. */
    static final class Item {
        final int mapId;
        final String kind;
        final String packageName;
        final String name;
        final boolean hot;
        /** Sold: paytype 1, locked (haslock 1) until bought (unlocktype 3). */
        boolean paid;

        Item(int mapId, String kind, String packageName, String name, boolean hot) {
            this.mapId = mapId;
            this.kind = kind;
            this.packageName = packageName;
            this.name = name;
            this.hot = hot;
        }
    }

    final List<Item> items = new ArrayList<>();
    private final File packageDir;

    StoreData(File dataDir) {
        packageDir = new File(dataDir, "packages");
        packageDir.mkdirs();
        String[] filters = {"Amber", "Breeze", "Cinema", "Dusk", "Ember", "Frost", "Glow", "Haze", "Ivory", "Jade", "Kelp", "Lumen"};
        for (int i = 0; i < filters.length; i++) {
            items.add(new Item(1001 + i, "filter", "com.jb.zcamera.filter." + filters[i].toLowerCase(), filters[i], i % 3 == 0));
            items.get(items.size() - 1).paid = i == 1;
        }
        String[] pips = {"Frame", "Window", "Bubble"};
        for (int i = 0; i < pips.length; i++) {
            items.add(new Item(2001 + i, "pip", "com.jb.zcamera.pip." + pips[i].toLowerCase(), pips[i], false));
        }
        String[] stickers = {"Cats", "Hearts", "Stars"};
        for (int i = 0; i < stickers.length; i++) {
            items.add(new Item(3001 + i, "sticker", "com.jb.zcamera.sticker." + stickers[i].toLowerCase(), stickers[i], i == 0));
            items.get(items.size() - 1).paid = i == 2;
        }
        String[] themes = {"Night", "Mint"};
        for (int i = 0; i < themes.length; i++) {
            items.add(new Item(4001 + i, "theme", "com.jb.zcamera.theme." + themes[i].toLowerCase(), themes[i], false));
        }
    }

    Item byMapId(int mapId) {
        for (Item item : items) {
            if (item.mapId == mapId) {
                return item;
            }
        }
        return null;
    }

    Item byPackage(String pkg) {
        for (Item item : items) {
            if (item.packageName.equals(pkg)) {
                return item;
            }
        }
        return null;
    }

    List<Item> ofKind(String kind) {
        List<Item> list = new ArrayList<>();
        for (Item item : items) {
            if (item.kind.equals(kind)) {
                list.add(item);
            }
        }
        return list;
    }

    /** An item as the app's ContentInfo and its neighbours read it (its size in MB, as the details pages show it). */
    Map<String, Object> toJson(Item item, String base) {
        String files = base + "/files/" + item.packageName;
        String image = "filter".equals(item.kind) ? files + "/bg.png##" + files + "/image.png" : files + "/image.png";
        return Json.map("id", item.mapId, "mapid", item.mapId, "name", item.name,
                "packagename", item.packageName, "author", "Store", "color", "#6a8caf",
                "icon", files + "/icon.png", "image", image, "preview", files + "/image.png",
                "downloadurl", "theme".equals(item.kind) ? "market://details?id=" + item.packageName
                        : base + "/download/" + item.packageName + ".zip",
                "previews", java.util.Arrays.asList(files + "/preview1.png", files + "/preview2.png"),
                "size", "0.01", "description", item.name + " " + item.kind,
                "restype", "pip".equals(item.kind) ? 1 : 0, "paytype", item.paid ? 1 : 0, "unlocktype", item.paid ? 3 : 0, "haslock", item.paid ? 1 : 0,
                "type", "pip".equals(item.kind) || "sticker".equals(item.kind) ? 1 : 0, "stype", 0, "price", "", "productid", "",
                "kind", item.kind);
    }

    /** The package of an item: a zip with its config (and a placeholder image), made once. */
    File packageFile(Item item) throws IOException {
        File file = new File(packageDir, item.packageName + ".zip");
        if (!file.isFile() && "sticker".equals(item.kind)) {
            stickerPack(item, file);
        } else if (!file.isFile()) {
            File temp = new File(packageDir, item.packageName + ".tmp");
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(temp))) {
                zip.putNextEntry(new ZipEntry("config.json"));
                zip.write(Json.write(Json.map("name", item.name, "packagename", item.packageName,
                        "kind", item.kind)).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
                zip.putNextEntry(new ZipEntry("icon.png"));
                zip.write(PLACEHOLDER_PNG);
                zip.closeEntry();
            }
            temp.renameTo(file);
        }
        return file;
    }

    /**
     * A sticker pack as the app reads a downloaded one: a resource package (built by aapt) whose
     * package is the pack's, naming its stickers (placeholder drawables) in {@code emoji_names},
     * with {@code emoji_title}, {@code emoji_icon}, and the config and icon at its root.
     */
    private void stickerPack(Item item, File file) throws IOException {
        File dir = java.nio.file.Files.createTempDirectory(packageDir.toPath(), "pack").toFile();
        File drawables = new File(dir, "res/drawable");
        drawables.mkdirs();
        new File(dir, "res/values").mkdirs();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i <= 3; i++) {
            String name = i == 0 ? "emoji_icon" : item.name.toLowerCase() + "_" + i;
            java.nio.file.Files.write(new File(drawables, name + ".png").toPath(), PLACEHOLDER_PNG);
            names.append(i == 0 ? "" : "<item>" + name + "</item>");
        }
        write(new File(dir, "AndroidManifest.xml"), "<manifest package=\"" + item.packageName + "\"/>");
        write(new File(dir, "res/values/pack.xml"), "<resources><string-array name=\"emoji_names\">" + names
                + "</string-array><string name=\"emoji_title\">" + item.name + "</string></resources>");
        write(new File(dir, "config.json"), Json.write(Json.map("name", item.name, "packagename", item.packageName,
                "kind", item.kind)));
        java.nio.file.Files.write(new File(dir, "icon.png").toPath(), PLACEHOLDER_PNG);
        File temp = new File(dir, "pack.apk");
        aapt(dir, "package", "-f", "-M", "AndroidManifest.xml", "-S", "res", "-F", temp.getPath());
        aapt(dir, "add", temp.getPath(), "config.json", "icon.png");
        temp.renameTo(file);
    }

    private static void write(File file, String text) throws IOException {
        java.nio.file.Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static void aapt(File dir, String... args) throws IOException {
        List<String> command = new ArrayList<>();
        command.add("aapt");
        command.addAll(java.util.Arrays.asList(args));
        try {
            Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
                    .redirectOutput(new File(dir, "aapt.log")).start();
            if (process.waitFor() != 0) {
                throw new IOException("aapt failed for " + dir);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** The store's categories: id, type (1 sections, 2 items), category type (layout), name, and the sections or the kind of items. */
    private static final Object[][] CATEGORIES = {
            {100, 1, 0, "Store", new int[]{101, 102, 103, 104}},
            {101, 1, 0, "Filters", new int[]{105, 1011, 1012}},
            {1011, 2, 2, "New filters", "filter"},
            {1012, 2, 2, "Hot filters", "hot"},
            {102, 2, 3, "Stickers", "sticker"},
            {103, 2, 4, "Themes", "theme"},
            {104, 2, 5, "PiP", "pip"},
            {105, 2, 13, "Featured", "banner"},
    };

    private static Object[] category(int id) {
        for (Object[] c : CATEGORIES) {
            if ((Integer) c[0] == id) {
                return c;
            }
        }
        return null;
    }

    /** A store category with its sections, or with one page of its items. */
    Map<String, Object> category(int id, int page, String base) {
        Object[] c = category(id);
        if (c == null) {
            return null;
        }
        List<Object> sections = new ArrayList<>();
        List<Object> entries = new ArrayList<>();
        int pageCount = 1;
        if (c[4] instanceof int[]) {
            int[] ids = (int[]) c[4];
            for (int i = 0; i < ids.length; i++) {
                sections.add(Json.map("id", ids[i], "name", category(ids[i])[3], "title", category(ids[i])[3],
                        "position", i, "moduleid", String.valueOf(ids[i])));
            }
        } else {
            List<Item> all = new ArrayList<>();
            String kind = (String) c[4];
            for (Item item : items) {
                boolean banner = "banner".equals(kind) && ofKind(item.kind).indexOf(item) == 0;
                if (banner || item.kind.equals(kind) || ("hot".equals(kind) && item.hot && "filter".equals(item.kind))) {
                    all.add(item);
                }
            }
            pageCount = Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < all.size() && i < page * PAGE_SIZE; i++) {
                entries.add(toJson(all.get(i), base));
            }
        }
        return Json.map("id", id, "type", c[1], "categorytype", c[2], "name", c[3], "pagecount", pageCount,
                "sections", sections, "items", entries);
    }

    /** A category, then (for one with sections) each sub-category that lists items. */
    List<Object> categoryPage(int id, int page, String base) {
        List<Object> list = new ArrayList<>();
        Map<String, Object> category = category(id, page, base);
        if (category == null) {
            return null;
        }
        list.add(category);
        Object[] c = category(id);
        if (c[4] instanceof int[]) {
            for (int sub : (int[]) c[4]) {
                if ((Integer) category(sub)[1] == 2) {
                    list.add(category(sub, 1, base));
                }
            }
        }
        return list;
    }
}
