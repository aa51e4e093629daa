/*
 * Checks group and car-team rules against a local Cloud. The app's HTTP classes run as the
 * signed-in user, while cloud.post acts directly as a named user. The first test has lina create a
 * group with members 1 and 3; zhangwei is refused when removing a member, then lina leaves and
 * zhangwei's removal goes through. The second asks for user 2's position before and after lina
 * enters car-team mode. Answers arrive through listeners into AtomicReferences, which waitFor
 * reads.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.sh.changxing.mobile.mijia.Cloud;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.MemberId;
import cn.sh.changxing.mobile.mijia.cloud.together.request.CarTeamStateChangeRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.CreateGroupRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.DownLoadRealTimePositionRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.request.OperatingGroupMemberRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.response.DownLoadRealTimePositionResponses;
import cn.sh.changxing.module.http.entity.response.ResponseHead;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the group and car team jobs rest on, through the app's own request classes. */
@RunWith(RobolectricTestRunner.class)
public class TogetherRulesTest {

    private Cloud cloud;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        cloud = new Cloud().start();
    }

    @After
    public void tearDown() throws Exception {
        cloud.stop();
    }

    @Test
    public void onlyTheOwnerRemovesMembersAndTheGroupPassesOnWhenTheOwnerLeaves() throws Exception {
        CreateGroupRequest create = new CreateGroupRequest();
        create.setMemberList(Arrays.asList(member("1"), member("3")));
        // cloud.post returns the raw response text; the regex keeps only the groupId value, with
        // (?s) letting it span lines, and replaceFirst returns the text unchanged if there is no
        // match.
        String groupId = cloud.post("lina", "create_group", create).replaceFirst("(?s).*\"groupId\":\"([^\"]+)\".*", "$1");
        // From here the app's classes run as zhangwei, a member but not the owner.
        Cloud.signIn("zhangwei", "zw123456");

        OperatingGroupMemberRequest remove = new OperatingGroupMemberRequest();
        remove.setGroupId(groupId);
        remove.setMemberList(Arrays.asList(member("3")));
        final AtomicReference<ResponseHead> refused = new AtomicReference<ResponseHead>();
        DelGroupMemberHttp delete = new DelGroupMemberHttp(context);
        delete.setReqResultListener(new DelGroupMemberHttp.IOnRespReceiveDelGroupMemberListener() {
            public void onSuccessDelGroupMember(String resCode) {
            }

            public void onFailDelGroupMember(ResponseHead head) {
                refused.set(head);
            }
        });
        delete.start(remove);
        assertEquals("只有群主可以进行此操作", waitFor(refused).getResMessage());
        // Member 3, listed as 王芳, is still in the group after the refusal, as seen by asking as
        // lina.
        assertTrue(cloud.post("lina", "get_group_member", remove).contains("王芳"));

        // the owner leaves: the group passes to the next member, who may remove
        cloud.post("lina", "group_exit", remove);
        // A new listener replaces the one that records refusals, so this call's success is what
        // waitFor sees.
        final AtomicReference<String> removed = new AtomicReference<String>();
        delete.setReqResultListener(new DelGroupMemberHttp.IOnRespReceiveDelGroupMemberListener() {
            public void onSuccessDelGroupMember(String resCode) {
                removed.set(resCode);
            }

            public void onFailDelGroupMember(ResponseHead head) {
            }
        });
        delete.start(remove);
        // waitFor returns null after 5000 ms without failing, so a missing success shows up in the
        // member check below.
        waitFor(removed);
        assertFalse(cloud.post("zhangwei", "get_group_member", remove).contains("王芳"));
    }

    @Test
    public void aPositionIsGivenOnlyWhileInCarTeamMode() throws Exception {
        Cloud.signIn("zhangwei", "zw123456");
        DownLoadRealTimePositionRequest request = new DownLoadRealTimePositionRequest();
        // Asks for the position of user id 2.
        request.setUserId("2");
        final AtomicReference<ResponseHead> refused = new AtomicReference<ResponseHead>();
        final AtomicReference<DownLoadRealTimePositionResponses> given = new AtomicReference<DownLoadRealTimePositionResponses>();
        DownLoadRealTimePositionHttp.IOnRespReceiveDownLoadRealTimePositionListener listener =
                new DownLoadRealTimePositionHttp.IOnRespReceiveDownLoadRealTimePositionListener() {
            public void onSuccessDownLoadRealTimePosition(DownLoadRealTimePositionResponses resp) {
                given.set(resp);
            }

            public void onFailDownLoadRealTimePosition(ResponseHead head) {
                refused.set(head);
            }
        };
        // Each request uses a new HTTP object with the same listener; refused and given are
        // separate, so each outcome is checked through its own reference.
        new DownLoadRealTimePositionHttp(context, listener).start(request);
        assertEquals("对方未在车队模式中", waitFor(refused).getResMessage());

        CarTeamStateChangeRequest join = new CarTeamStateChangeRequest();
        join.setUesrType("0");
        join.setUesrId("1");
        join.setOperateType("2");
        // Car-team mode is entered through the cloud as lina; afterwards the same request is
        // answered with a position.
        cloud.post("lina", "enter_fleet_model", join);
        new DownLoadRealTimePositionHttp(context, listener).start(request);
        // 31.2304 is the latitude the cloud holds for that user.
        assertEquals("31.2304", waitFor(given).getRealTimePosition().getLat());
    }

    private static MemberId member(String id) {
        MemberId member = new MemberId();
        member.setMemberId(id);
        return member;
    }

    /**
     * Polls for up to 5000 ms and returns whatever the reference holds then, which is null if
     * nothing came.
     */
    private static <T> T waitFor(final AtomicReference<T> answer) {
        Cloud.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return answer.get() != null;
            }
        }, 5000);
        return answer.get();
    }
}
