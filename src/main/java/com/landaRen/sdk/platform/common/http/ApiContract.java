/*
 * Declares the account and payment requests as Rx Observables, one nested interface per request,
 * so each presenter's model exposes only the calls its page needs. Every nested interface extends
 * BaseMvpModel, which lets BaseMvpPresenter cast the model it is given to that interface as its M
 * type. A presenter subscribes to the returned Observable and can keep the subscription in its
 * CompositeSubscription, which onDestroy unsubscribes when the page is destroyed.
 */
package com.landaRen.sdk.platform.common.http;

import com.landaRen.sdk.platform.common.mvp.BaseMvpModel;
import com.landaRen.sdk.platform.entity.CheckAccountEntity;
import com.landaRen.sdk.platform.entity.CreateMMTEntity;
import com.landaRen.sdk.platform.entity.CreateOrderEntity;
import com.landaRen.sdk.platform.entity.MMTEntity;
import com.landaRen.sdk.platform.entity.PayCheckOrderEntity;
import com.landaRen.sdk.platform.entity.PhoneLoginEntity;
import com.landaRen.sdk.platform.entity.TicketEntity;

import okhttp3.RequestBody;
import rx.Observable;

/** The account API calls that the pages' models make, one interface per call. */
public interface ApiContract {

    interface AccountLogin extends BaseMvpModel {
        /**
         * The headers argument is a single String, so the caller joins whatever header data it
         * sends into one value.
         */
        Observable<PhoneLoginEntity> login(String username, String password, String headers);
    }

    interface CreateTicket extends BaseMvpModel {
        Observable<TicketEntity> createTicket(String uuid, String token);
    }

    interface ThirdPartyBind extends BaseMvpModel {
        /**
         * The result is a plain Object, so callers can only tell success from failure, not read a
         * typed body.
         */
        Observable<Object> thirdPartyBind(String ticket, String macKey, String kid);
    }

    interface CreateMMT extends BaseMvpModel {
        Observable<CreateMMTEntity> createMMT(String sceneType);
    }

    interface EmailCaptcha extends BaseMvpModel {
        Observable<Object> sendEmailCaptcha(String actionType, String email, MMTEntity entity);
    }

    interface EmailRegister extends BaseMvpModel {
        Observable<PhoneLoginEntity> register(String email, String password, String mmtKey, String geetestChallenge,
                                              String geetestValidate, String geetestSeccode, String emailCaptcha);
    }

    interface BindEmail extends BaseMvpModel {
        Observable<CheckAccountEntity> checkAccount(String loginAccount, String device, MMTEntity entity);
    }

    interface PhoneBinding extends BaseMvpModel {
        /**
         * Takes a ready-built okhttp RequestBody, so the caller picks the body's encoding and
         * content.
         */
        Observable<Object> bind(RequestBody body);
    }

    /**
     * Declares no requests; it only gives a presenter a model type to cast to.
     */
    interface TapTapVerify extends BaseMvpModel {
    }

    interface Pay extends BaseMvpModel {
        Observable<PayCheckOrderEntity> checkOrder(String orderId);

        /**
         * All arguments but amount are Strings, so the compiler does not catch a swapped pair;
         * callers must keep this exact order.
         */
        Observable<CreateOrderEntity> createOrder(String deviceId, String country, String gameOrderId, String payPlat,
                                                  String payType, String currency, int amount, String productId,
                                                  String productName, String productDesc, String notifyUrl,
                                                  String priceTier, String expend, String goodsPlat, String bizMeta);
    }
}
