/*
 * Keeps one lazily created cache of SNSContact profiles keyed by user id and fills it from the SNS
 * profile protocol. getContact only reads the cache and, on a miss, returns a placeholder holding
 * just the user id, so callers can bind views at once and bind again after loadContacts completes.
 * loadContacts requests only ids not yet cached, and its success step writes the results into the
 * cache so later getContact calls find them. Nothing is fetched or cached until the returned
 * Single is subscribed.
 */
package com.tencent.qt.sns.activity.comment;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tencent.sns.im.model.proto.SNSProfileProtocol;
import com.tencent.sns.im.model.proxyimpl.SNSContact;
import com.tencent.tgp.network.AbsProtocol;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserInfoManager {

    /**
     * Created on the first getInstance call; the synchronized getter keeps a single instance
     * across threads.
     */
    private static UserInfoManager instance = null;
    public static synchronized UserInfoManager getInstance(){
        if(instance == null){
            instance = new UserInfoManager();
        }
        return instance;
    }

    private UserInfoManager(){

    }

    /**
     * Written only by loadContacts and never cleared, so a profile fetched once is served for the
     * life of the instance.
     */
    private Map<String, SNSContact> contactCache = new HashMap<>();

    public @NonNull SNSContact getContact(@NonNull  String userId){
        SNSContact contact = contactCache.get(userId);
        // The placeholder is not stored, so each miss builds a new object and a later load can
        // still supply the real profile.
        if(contact == null){
            contact = new SNSContact();
            contact.userId = userId;
        }
        return contact;
    }

    // Fetches the profiles of uncached users in batches of 20 and adds them to the cache.
    public Single<HashMap<String, SNSContact>> loadContacts(@NonNull Set<String> userIdSet){
        return Observable.fromIterable(userIdSet)
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(@io.reactivex.annotations.NonNull String s) throws Exception {
                        // The cache is checked when the stream runs; if every id is already cached
                        // nothing is requested and the Single emits an empty map.
                        return !contactCache.containsKey(s);
                    }
                })
                .buffer(20)
                .flatMap(new Function<List<String>, ObservableSource<List<SNSContact>>>() {
                    @Override
                    public ObservableSource<List<SNSContact>> apply(@io.reactivex.annotations.NonNull List<String> strings) throws Exception {
                        SNSProfileProtocol snsProfileProtocol = new SNSProfileProtocol();

                        SNSProfileProtocol.Param param = new SNSProfileProtocol.Param(strings);
                        return snsProfileProtocol.observe(param, AbsProtocol.Strategy.Network)
                                .map(new Function<SNSProfileProtocol.Result, List<SNSContact>>() {
                                    @Override
                                    public List<SNSContact> apply(@io.reactivex.annotations.NonNull SNSProfileProtocol.Result result) throws Exception {
                                        return result.users;
                                    }
                                })
                                .onErrorResumeNext(Observable.<List<SNSContact>>empty());
                    }
                })
                .flatMap(new Function<List<SNSContact>, ObservableSource<SNSContact>>() {
                    @Override
                    public ObservableSource<SNSContact> apply(@io.reactivex.annotations.NonNull List<SNSContact> snsContacts) throws Exception {
                        return Observable.fromIterable(snsContacts).onErrorResumeNext(Observable.<SNSContact>empty());
                    }
                }).filter(new Predicate<SNSContact>() {
                    @Override
                    public boolean test(@io.reactivex.annotations.NonNull SNSContact snsContact) throws Exception {
                        // Contacts without a user id are dropped because they could not be used as
                        // map keys.
                        return !TextUtils.isEmpty(snsContact.userId);
                    }
                }).reduce(new HashMap<String, SNSContact>(), new BiFunction<HashMap<String, SNSContact>, SNSContact, HashMap<String, SNSContact>>() {
                    @Override
                    public HashMap<String, SNSContact> apply(@io.reactivex.annotations.NonNull HashMap<String, SNSContact> snsContacts,
                                                             @io.reactivex.annotations.NonNull SNSContact snsContact) throws Exception {
                        snsContacts.put(snsContact.userId, snsContact);
                        return snsContacts;
                    }
                }).doOnSuccess(new Consumer<HashMap<String, SNSContact>>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull HashMap<String, SNSContact> stringSNSContactHashMap) throws Exception {
                        // Runs only on success, and the map holds just the newly fetched contacts,
                        // so existing cache entries are overwritten only for those ids.
                        contactCache.putAll(stringSNSContactHashMap);
                    }
                });
    }
}
