/*
 * Stand-in of the city's web API, for running and testing the app here: the city's backend
 * server can't be had. This file: MyCard, the city's benefit cards and the sellers who take them.
 */
package it.fendanex.mycity.stubs;

import static it.fendanex.mycity.stubs.CityApiServer.Access.CLIENT;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The city's collections mycard_categories, mycard_cards (by fiscal_code, with category_id and
 * the credit left in amount), mycard_sellers (by pin, with category_id) and mycard_transactions
 * (card_id, seller_id, amount, executed_at, refunded_at: "" until the city refunds the seller).
 * A recorded transaction is added to mycard_transactions and taken off the card's credit.
 */
final class MyCardArea implements CityApiArea {

    @Override
    public void register(CityApiServer server) {
        server.route("POST", "api/v1/scenarios/{scenario}/mycard/cards", CLIENT, MyCardArea::cards);
        server.route("POST", "api/v1/scenarios/{scenario}/mycard/categories/{category}/cards", CLIENT, MyCardArea::categoryCards);
        server.route("GET", "api/v1/scenarios/{scenario}/mycard/cards/{card}/transactions", CLIENT,
                call -> transactions(call, "card_id", call.pathInt("card")));
        server.route("POST", "api/v1/scenarios/{scenario}/mycard/sellers/verify", CLIENT, MyCardArea::verify);
        server.route("GET", "api/v1/scenarios/{scenario}/mycard/sellers/{seller}/transactions", CLIENT,
                call -> transactions(call, "seller_id", call.pathInt("seller")));
        server.route("POST", "api/v1/scenarios/{scenario}/mycard/categories/{category}/transactions/create", CLIENT,
                MyCardArea::create);
    }

    /** The city's collection itself (not a copy): recorded transactions and credits change it. */
    private static JsonArray collection(ApiCall call, String name) {
        return CityStore.array(call.store.cityContent(CityStore.intOf(call.city(), "id")), name);
    }

    /** A copy of the card or seller with its category object. */
    private static JsonObject withCategory(ApiCall call, JsonObject item) {
        JsonObject copy = item.deepCopy();
        JsonObject category = CityStore.findById(collection(call, "mycard_categories"), CityStore.intOf(item, "category_id"));
        copy.add("category", category == null ? null : category.deepCopy());
        return copy;
    }

    /** The copies of the cards of this fiscal code, in one category or (category 0) in all. */
    private static JsonArray cardsOf(ApiCall call, String fiscalCode, int category) {
        JsonArray cards = new JsonArray();
        for (JsonElement element : collection(call, "mycard_cards")) {
            JsonObject card = element.getAsJsonObject();
            if (fiscalCode.trim().equalsIgnoreCase(CityStore.stringOf(card, "fiscal_code"))
                    && (category == 0 || CityStore.intOf(card, "category_id") == category)) {
                cards.add(withCategory(call, card));
            }
        }
        return cards;
    }

    /** All the cards of a fiscal code; none: data null with the error text. */
    private static ApiReply cards(ApiCall call) {
        JsonArray cards = cardsOf(call, call.form("fiscal_code"), 0);
        if (cards.isEmpty()) {
            JsonObject body = new JsonObject();
            body.add("data", null);
            body.addProperty("error", "Nessuna tessera associata al codice fiscale " + call.form("fiscal_code"));
            return ApiReply.json(200, body);
        }
        return ApiReply.data(cards);
    }

    /** The cards of a fiscal code in one category; 404 when no card of the city has that code. */
    private static ApiReply categoryCards(ApiCall call) {
        if (cardsOf(call, call.form("fiscal_code"), 0).isEmpty()) {
            throw ApiReply.fail(404, "Beneficiario non trovato");
        }
        return ApiReply.data(cardsOf(call, call.form("fiscal_code"), call.pathInt("category")));
    }

    private static ApiReply verify(ApiCall call) {
        for (JsonElement element : collection(call, "mycard_sellers")) {
            JsonObject seller = element.getAsJsonObject();
            if (!call.form("pin").isEmpty() && call.form("pin").equals(CityStore.stringOf(seller, "pin"))) {
                return ApiReply.data(withCategory(call, seller));
            }
        }
        throw ApiReply.fail(404, "PIN non valido");
    }

    /** The transactions of a card or a seller, each with the other side (seller or card). */
    private static ApiReply transactions(ApiCall call, String key, int id) {
        String other = key.equals("card_id") ? "seller" : "card";
        JsonArray list = new JsonArray();
        for (JsonElement element : collection(call, "mycard_transactions")) {
            JsonObject transaction = element.getAsJsonObject().deepCopy();
            if (CityStore.intOf(transaction, key) == id) {
                JsonObject item = CityStore.findById(collection(call, "mycard_" + other + "s"), CityStore.intOf(transaction, other + "_id"));
                transaction.add(other, item == null ? null : withCategory(call, item));
                list.add(transaction);
            }
        }
        return ApiReply.data(list);
    }

    /**
     * Multipart fields seller, card, amount and the receipt photo images[0]; seller and card must
     * belong to the category. A credit too small answers data.error, a recorded one data.success.
     */
    private static ApiReply create(ApiCall call) {
        Map<String, String> fields = new LinkedHashMap<>();
        JsonArray images = new JsonArray();
        for (FormsArea.Part part : FormsArea.parts(call.body)) {
            if (part.fileName() != null && part.name().startsWith("images[")) {
                JsonObject image = new JsonObject();
                image.addProperty("file_name", part.fileName());
                image.addProperty("size", part.content().length);
                images.add(image);
            } else {
                fields.put(part.name(), part.text());
            }
        }
        int category = call.pathInt("category");
        JsonObject seller = CityStore.findById(collection(call, "mycard_sellers"), parseInt(fields.get("seller")));
        JsonObject card = CityStore.findById(collection(call, "mycard_cards"), parseInt(fields.get("card")));
        if (seller == null || CityStore.intOf(seller, "category_id") != category
                || card == null || CityStore.intOf(card, "category_id") != category) {
            throw ApiReply.fail(422, "Esercente o tessera non validi per questa iniziativa");
        }
        double amount;
        try {
            amount = Double.parseDouble(fields.getOrDefault("amount", ""));
        } catch (NumberFormatException e) {
            throw ApiReply.fail(422, "Importo non valido");
        }
        if (amount <= 0) {
            throw ApiReply.fail(422, "Importo non valido");
        }
        if (images.isEmpty()) {
            throw ApiReply.fail(422, "La foto dello scontrino è obbligatoria");
        }
        JsonObject result = new JsonObject();
        double credit = card.get("amount").getAsDouble();
        if (amount > credit) {
            result.addProperty("error", "Credito non sufficiente");
            return ApiReply.data(result);
        }
        card.addProperty("amount", Math.round((credit - amount) * 100) / 100.0);
        JsonArray transactions = collection(call, "mycard_transactions");
        int id = 1;
        for (JsonElement element : transactions) {
            id = Math.max(id, CityStore.intOf(element.getAsJsonObject(), "id") + 1);
        }
        JsonObject transaction = new JsonObject();
        transaction.addProperty("id", id);
        transaction.addProperty("card_id", CityStore.intOf(card, "id"));
        transaction.addProperty("seller_id", CityStore.intOf(seller, "id"));
        transaction.addProperty("amount", amount);
        transaction.addProperty("executed_at", CityStore.now());
        transaction.addProperty("refunded_at", "");
        transaction.add("images", images);
        transactions.add(transaction);
        result.addProperty("success", "Transazione registrata");
        return ApiReply.data(result);
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
