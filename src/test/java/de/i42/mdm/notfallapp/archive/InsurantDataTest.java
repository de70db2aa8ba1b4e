/*
 * Logs in to the TPA service through the Api against the stub backend, then fetches the insurant
 * data with the token it gets and with an unknown one. The two JSON lists from the answer are
 * saved and read back through InsurantDataFetcher. Each request's outcome lands in answer[0]
 * through the listener, and waitFor polls that slot while running the main looper.
 */
package de.i42.mdm.notfallapp.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import de.i42.libapi.Api;
import de.i42.libapi.ApiError;
import de.i42.libapi.ApiResponse;
import de.i42.libapi.ApiResponseListener;
import de.i42.mdm.notfallapp.AppTestCase;
import de.i42.mdm.notfallapp.archive.api.InsurantDataRequest;
import de.i42.mdm.notfallapp.archive.api.InsurantDataResponse;
import de.i42.mdm.notfallapp.archive.api.LoginRequest;
import de.i42.mdm.notfallapp.archive.api.LoginResponse;
import de.i42.mdm.notfallapp.archive.model.InsurantDataFetcher;
import de.i42.mdm.notfallapp.archive.util.ArchiveConfig;

/**
 * The insurants and document types of the TPA service, fetched with the login token and kept in the
 * preferences.
 */
public class InsurantDataTest extends AppTestCase {

    @Test
    public void insurantDataIsFetchedSavedAndFoundById() throws Exception {
        final ArchiveConfig config = ArchiveConfig.getInstance(app);
        final Object[] answer = new Object[1];

        // The login answer carries the token used for the data request below.
        new Api().execute(new LoginRequest("erika.musterfrau", "sommer2018", config.getTpaLoginUrl()),
                new LoginResponse(listener(answer)));
        // The cast assumes the login succeeded; a failure would leave an exception in the slot,
        // and the cast would throw.
        waitFor(() -> answer[0] != null);
        String token = ((LoginResponse) answer[0]).getToken();

        // an unknown token is refused
        answer[0] = null;
        new Api().execute(new InsurantDataRequest("unbekannt", config.getTpaDataUrl()), new InsurantDataResponse(listener(answer)));
        waitFor(() -> answer[0] != null);
        // The refusal arrives through onFail as an ApiError carrying HTTP status 401.
        assertEquals(401, ((ApiError) answer[0]).getCode());

        answer[0] = null;
        new Api().execute(new InsurantDataRequest(token, config.getTpaDataUrl()), new InsurantDataResponse(listener(answer)));
        waitFor(() -> answer[0] != null);
        InsurantDataResponse data = (InsurantDataResponse) answer[0];
        InsurantDataFetcher fetcher = InsurantDataFetcher.getInstance();
        // Both JSON strings are stored first; every fetch and find below reads them back from
        // storage with the Context.
        fetcher.saveInsurantList(data.getJsonInsurantListString(), app);
        fetcher.saveInsurantDocumentTypeList(data.getJsonInsurantDocumentTypeString(), app);

        // The stub's data holds three insurants and three document types.
        assertEquals(3, fetcher.fetchInsurants(app).length);
        assertEquals(3, fetcher.fetchInsurantDocumentTypes(app).length);
        assertEquals("2", fetcher.findInsurantById("2", app).getId());
        // An id missing from the stored list yields null, not an exception.
        assertNull(fetcher.findInsurantById("4", app));
        assertEquals("3", fetcher.findInsurantDocumentTypeById("3", app).getId());
        assertNull(fetcher.findInsurantDocumentTypeById("7", app));
    }

    /**
     * Keeps the answer or the failure in answer[0].
     */
    private static ApiResponseListener listener(final Object[] answer) {
        // Both callbacks write the same slot, so the caller casts it to the type it expects: the
        // response, or the exception.
        return new ApiResponseListener() {
            @Override
            public void onFinish(ApiResponse apiResponse) {
                answer[0] = apiResponse;
            }

            @Override
            public void onFail(Exception e) {
                answer[0] = e;
            }
        };
    }
}
