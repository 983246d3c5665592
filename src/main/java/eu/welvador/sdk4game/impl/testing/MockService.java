/*
 * Builds canned response objects for the request classes without a network, choosing one by the
 * exact response class requested. Each builder fills a new instance through fillJsonFields, which
 * sets @Key fields by reflection from a name-to-value map. That map must name exactly the
 * annotated fields, so adding or renaming a @Key field makes the matching builder throw until its
 * map is updated.
 */
package eu.welvador.sdk4game.impl.testing;

import android.test.InstrumentationTestCase;
import android.text.TextUtils;

import com.google.api.client.util.Key;

import eu.welvador.sdk4game.impl.requests.sdk4game.CreateAccountIdRequest;
import eu.welvador.sdk4game.impl.requests.sdk4game.EmbryoAuthRequest;
import eu.welvador.sdk4game.impl.requests.sdk4game.EmbryoRegisterRequest;
import eu.welvador.sdk4game.impl.requests.sdk4game.GetAccountIdRequest;
import eu.welvador.sdk4game.impl.requests.sdk4game.GetSignInCodeRequest;
import eu.welvador.sdk4game.impl.requests.sdk4game.RenewTokenRequest;

import java.lang.reflect.Field;
import java.util.HashMap;

public class MockService extends InstrumentationTestCase {
    /**
     * Dispatches on class identity, so a subclass or any unlisted type ends in a RuntimeException;
     * GetAccountIdRequest is matched by its array type. The result reaches the caller through an
     * unchecked cast.
     */
    public static <T> T getMockJsonResponse(Class<T> responseResultType) {
        Object result;
        if (responseResultType == CreateAccountIdRequest.Response.class)
            result = getMockCreateAccountIdRequest();
        else if (responseResultType == EmbryoAuthRequest.Response.class)
            result = getMockEmbryoAuthRequest();
        else if (responseResultType == EmbryoRegisterRequest.Response.class)
            result = getMockEmbryoRegisterRequest();
        else if (responseResultType == GetAccountIdRequest.Response[].class)
            result = getMockGetAccountIdRequest();
        else if (responseResultType == GetSignInCodeRequest.Response.class)
            result = getMockGetSignInCodeRequest();
        else if (responseResultType == RenewTokenRequest.Response.class)
            result = getMockRenewTokenRequest();
        else
            throw new RuntimeException("Unknown responseResultType: " + responseResultType);

        return (T) result;
    }

    private static void fillJsonFields(Object jsonObject, HashMap<String, Object> fieldsValues) {
        // Only fields declared directly on the object's class are visited; inherited fields are
        // not filled.
        for (final Field field : jsonObject.getClass().getDeclaredFields()) {
            final Key keyAnnotation = field.getAnnotation(Key.class);
            String jsonFieldName = null;
            if (keyAnnotation != null) {
                // The annotation reports this marker when no explicit name was given, and then the
                // Java field name serves as the JSON name.
                if (!keyAnnotation.value().equals("##default"))
                    jsonFieldName = keyAnnotation.value();
                else
                    jsonFieldName = field.getName();
            }
            if (jsonFieldName != null) {
                if (!fieldsValues.containsKey(jsonFieldName))
                    throw new RuntimeException("Object " + jsonObject + " fieldValues not contains " + jsonFieldName);
                field.setAccessible(true);
                try {
                    // Values are set as given, so the boxed type must fit the field. A Long fits a
                    // long field, but a Long in an int field makes Field.set throw
                    // IllegalArgumentException, which is not caught here.
                    field.set(jsonObject, fieldsValues.get(jsonFieldName));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
                // Each used entry is removed so leftovers can be detected below, which means the
                // caller's map is consumed.
                fieldsValues.remove(jsonFieldName);
            }
        }
        // For example, a map holding userId plus an extra name, set against a class with only
        // userId, fails here naming the extra key.
        if (!fieldsValues.isEmpty())
            throw new RuntimeException("Unknown JSON fields: " + TextUtils.join(",", fieldsValues.keySet()));
    }

    private static CreateAccountIdRequest.Response getMockCreateAccountIdRequest() {
        CreateAccountIdRequest.Response response = new CreateAccountIdRequest.Response();
        HashMap<String, Object> fields = new HashMap<>();
        // The l suffix makes a Long, which fits the long field.
        fields.put("accountId", 10l);
        fillJsonFields(response, fields);
        return response;
    }

    private static EmbryoAuthRequest.Response getMockEmbryoAuthRequest() {
        EmbryoAuthRequest.Response response = new EmbryoAuthRequest.Response();
        HashMap<String, Object> fields = new HashMap<>();
        fields.put("userId", 10l);
        fields.put("accessToken", "token");
        fields.put("expiresIn", 100000);
        // Traced: three @Key fields and three entries, each removed in turn, leave the map empty,
        // so no exception is raised.
        fillJsonFields(response, fields);
        return response;
    }

    private static EmbryoRegisterRequest.Response getMockEmbryoRegisterRequest() {
        EmbryoRegisterRequest.Response response = new EmbryoRegisterRequest.Response();
        HashMap<String, Object> fields = new HashMap<>();
        fields.put("userId", 10l);
        fillJsonFields(response, fields);
        return response;
    }

    private static GetAccountIdRequest.Response[] getMockGetAccountIdRequest() {
        GetAccountIdRequest.Response response = new GetAccountIdRequest.Response();
        HashMap<String, Object> fields = new HashMap<>();
        fields.put("accountId", 10l);
        fields.put("appId", 100);
        fillJsonFields(response, fields);
        // Wrapped in a one-element array to match the Response[] type that GetAccountIdRequest
        // parses.
        return new GetAccountIdRequest.Response[]{response};
    }

    private static GetSignInCodeRequest.Response getMockGetSignInCodeRequest() {
        GetSignInCodeRequest.Response response = new GetSignInCodeRequest.Response();
        HashMap<String, Object> fields = new HashMap<>();
        fields.put("accountId", 10l);
        fields.put("signInCode", "signInCode");
        fields.put("expiresIn", 100000);
        fillJsonFields(response, fields);
        return response;
    }

    private static RenewTokenRequest.Response getMockRenewTokenRequest() {
        RenewTokenRequest.Response response = new RenewTokenRequest.Response();
        HashMap<String, Object> fields = new HashMap<>();
        fields.put("userId", 10l);
        fields.put("accessToken", "token");
        fields.put("expiresIn", 100000);
        fillJsonFields(response, fields);
        return response;
    }
}
