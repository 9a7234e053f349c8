package com.jb.zcamera.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Part of the stand-in for the app's server: the store's catalogue (filters, PiP templates,
 * sticker packs, themes) kept in memory, and its packages, small placeholder zip files made in the
 * data folder when first asked for.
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
        }
        String[] pips = {"Frame", "Window", "Bubble"};
        for (int i = 0; i < pips.length; i++) {
            items.add(new Item(2001 + i, "pip", "com.jb.zcamera.pip." + pips[i].toLowerCase(), pips[i], false));
        }
        String[] stickers = {"Cats", "Hearts", "Stars"};
        for (int i = 0; i < stickers.length; i++) {
            items.add(new Item(3001 + i, "sticker", "com.jb.zcamera.sticker." + stickers[i].toLowerCase(), stickers[i], i == 0));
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

    /** An item as the app's ContentInfo and its neighbours read it. */
    Map<String, Object> toJson(Item item, String base) {
        String files = base + "/files/" + item.packageName;
        String image = "filter".equals(item.kind) ? files + "/bg.png##" + files + "/image.png" : files + "/image.png";
        return Json.map("id", item.mapId, "mapid", item.mapId, "name", item.name,
                "packagename", item.packageName, "author", "Store", "color", "#6a8caf",
                "icon", files + "/icon.png", "image", image, "preview", files + "/image.png",
                "downloadurl", "theme".equals(item.kind) ? "market://details?id=" + item.packageName
                        : base + "/download/" + item.packageName + ".zip",
                "previews", java.util.Arrays.asList(files + "/preview1.png", files + "/preview2.png"),
                "size", "12KB#" + item.packageName + ".zip", "description", item.name + " " + item.kind,
                "restype", "pip".equals(item.kind) ? 1 : 0, "paytype", 0, "unlocktype", 0, "haslock", 0,
                "type", "pip".equals(item.kind) ? 1 : 0, "stype", 0, "price", "", "productid", "",
                "kind", item.kind);
    }

    /** The package of an item: a zip with its config (and a placeholder image), made once. */
    File packageFile(Item item) throws IOException {
        File file = new File(packageDir, item.packageName + ".zip");
        if (!file.isFile()) {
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

    /** The store front's root category; page key k of the store shows category ROOT + k. */
    static final int CATEGORY_ROOT = 100;
    /** The sections of the filters page (101): its banner, new filters, PiP templates. */
    static final int SECTION_BANNER = 111;
    static final int SECTION_NEW = 112;
    static final int SECTION_PIP = 113;
    static final int CATEGORY_PAGE_SIZE = 4;

    /**
     * A store front category: the root (id 0 asks for it); the filters page (101) with its
     * sections as sub-categories; or one page of a single-list page (102 stickers, 103 themes,
     * 104 PiP templates, 106 hot filters, 107 all filters).
     */
    Map<String, Object> category(int id, int page, String base) {
        List<Object> categories = new ArrayList<>();
        if (id == 0 || id == CATEGORY_ROOT) {
            categories.add(Json.map("id", CATEGORY_ROOT, "type", 1, "categorytype", 0, "pagecount", 1));
        } else if (id == CATEGORY_ROOT + 1) {
            categories.add(Json.map("id", id, "type", 1, "categorytype", 0, "pagecount", 1, "sections", Arrays.asList(
                    Json.map("id", SECTION_BANNER, "name", "banner", "title", "", "module", "", "position", 0),
                    Json.map("id", SECTION_NEW, "name", "new", "title", "New filters", "module", String.valueOf(MODULE_NEW), "position", 1),
                    Json.map("id", SECTION_PIP, "name", "pip", "title", "PiP templates", "module", String.valueOf(MODULE_PIP), "position", 2))));
            categories.add(categoryPage(SECTION_BANNER, 1, ofKind("filter").subList(0, 3), 1, base));
            categories.add(categoryPage(SECTION_NEW, 3, ofKind("filter").subList(0, 6), 1, base));
            categories.add(categoryPage(SECTION_PIP, 2, ofKind("pip"), 1, base));
        } else if (id > CATEGORY_ROOT + 1 && id <= CATEGORY_ROOT + 7 && id != CATEGORY_ROOT + 5) {
            String[] kinds = {"sticker", "theme", "pip", null, "filter", "filter"};
            List<Item> all = ofKind(kinds[id - CATEGORY_ROOT - 2]);
            if (id == CATEGORY_ROOT + 6) {
                all.removeIf(item -> !item.hot);
            }
            int type = id == CATEGORY_ROOT + 2 || id == CATEGORY_ROOT + 6 ? 3 : 2;
            categories.add(categoryPage(id, type, all, page, base));
        } else {
            return Json.map("result", 0);
        }
        return Json.map("result", 1, "categories", categories);
    }

    private Map<String, Object> categoryPage(int id, int categoryType, List<Item> all, int page, String base) {
        int size = id > CATEGORY_ROOT + 7 ? all.size() : CATEGORY_PAGE_SIZE;
        List<Object> entries = new ArrayList<>();
        for (int i = (page - 1) * size; i >= 0 && i < all.size() && i < page * size; i++) {
            Map<String, Object> json = toJson(all.get(i), base);
            entries.add(Json.map("title", all.get(i).name, "imageurl", json.get("preview"), "item", json));
        }
        return Json.map("id", id, "type", 2, "categorytype", categoryType,
                "pagecount", Math.max(1, (all.size() + size - 1) / size), "items", entries);
    }
}
