/*
 * Decides whether the grab zone feature is open by combining a state saved in preferences, a
 * remote promotion switch and the user's city. load reads the saved state, then starts the
 * promotion and location requests; each callback stores its result and calls updateState, which
 * decides only once both status and city are known. Status opened opens the feature, part opens it
 * only when the city is in the promotion's list, and any other value closes it. A first or changed
 * decision is saved as 1 or 2 and passed to the result listener.
 */
package com.tencent.qtcf.grabzone;

import android.content.Context;

import com.tencent.qt.location.LocationHelper;
import com.tencent.qtcf.common2.GeneralListener;
import com.tencent.qtcf.configuration.BoundPreference;
import com.tencent.qtcf.grabzone.models.GrabZoneUtils;
import com.tencent.qtcf.promotion.Promotion;
import com.tencent.qtcf.promotion.PromotionManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ScaleController {

    private static ScaleController instance;

    private String promotionStatus;
    private String city;
    private boolean initialized;
    private List<String> cities = new ArrayList();
    // 0: not decided yet, 1: opened, 2: closed
    private int grabZoneState;
    private BoundPreference preferences;
    private GeneralListener<Boolean> resultListener;

    private boolean promotionRequested;
    private boolean locationRequested;
    private boolean prefsLoaded;
    /**
     * Set when either callback gets null; updateState then passes the stored state to the
     * listener, and a real decision can still follow later.
     */
    private boolean loadFailed;

    static {
        instance = new ScaleController();
    }

    private ScaleController() {
    }

    public static ScaleController getInstance() {
        return instance;
    }

    /**
     * Preferences are read first because both callbacks end in updateState, which compares against
     * grabZoneState and may call saveState on preferences.
     */
    public void load(Context context) {
        loadPreferences();
        requestPromotion();
        requestLocation();
    }

    public void initOnce(Context context) {
        if (!initialized) {
            initialized = true;
            ScaleController.getInstance().load(context);
        }
    }


    public boolean isOpened() {
        return grabZoneState == 1;
    }

    private void requestPromotion() {
        promotionRequested = true;
        PromotionManager.getInstance().requestPromotion(32415L, new GeneralListener<Promotion>() {
            public void onResult(Promotion promotion) {
                if (promotion == null) {
                    loadFailed = true;
                } else {
                    promotionStatus = promotion.control != null ? promotion.control : "closed";
                    if (promotionStatus.equals("part")) {
                        // For part, the list is refilled from the strings of the citys array; if
                        // extend is null or that array is missing, the list stays empty and no
                        // city matches.
                        cities.clear();
                        if (promotion != null && promotion.extend != null) {
                            try {
                                JSONArray jsonArray = promotion.extend.getJSONArray("citys");
                                cities = new ArrayList();
                                int count = jsonArray.length();
                                for (int i = 0; i < count; ++i) {
                                    cities.add(jsonArray.getString(i));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                updateState();
            }

        });
    }

    private void loadPreferences() {
        prefsLoaded = true;
        preferences = GrabZoneUtils.getGrabZonePreference();
        // A missing key reads as 0, the undecided state, so the first decision is always saved and
        // passed to notifyListener.
        grabZoneState = preferences.getInt("has_opened_grabzone", 0);
    }

    private void saveState(int state) {
        grabZoneState = state;
        preferences.setInt("has_opened_grabzone", grabZoneState);
    }

    private void requestLocation() {
        locationRequested = true;
        LocationHelper.getInstance().requestLocation(new LocationHelper.OnLocationListener() {
            @Override
            public void onLocationUpdate(LocationHelper.LocationInfo locationInfo) {
                if (locationInfo != null) {
                    // A null city name becomes empty, so the city still counts as known to
                    // updateState.
                    city = locationInfo.cityName != null ? locationInfo.cityName : "";
                } else {
                    loadFailed = true;
                }

                updateState();
            }
        });
    }

    private void updateState() {
        boolean isOpenedNow = grabZoneState == 1;
        if (loadFailed) {
            notifyListener(isOpenedNow);
        }

        if (promotionStatus != null && city != null) {
            boolean opened = false;
            if ("opened".equals(this.promotionStatus)) {
                opened = true;
            } else if (!"closed".equals(this.promotionStatus)) {
                if ("part".equals(this.promotionStatus) && this.cities != null) {
                    opened = this.cities.contains(this.city);
                }
            }

            // Example: saved state 2, status part, cities [A, B], city B gives opened true, unlike
            // the stored false, so the state becomes 1, is saved and reported. With status closed
            // and saved state 2 nothing happens.
            if (grabZoneState == 0 || opened != isOpenedNow) {
                grabZoneState = !opened ? 2 : 1;
                saveState(grabZoneState);
                notifyListener(opened);
                // Dropped after one decision, so a later change is stored but not reported to it.
                resultListener = null;
            }
        }
    }

    private void notifyListener(boolean opened) {
        if (resultListener != null) {
            resultListener.onResult(opened);
        }
    }

}
