/*
 * Checks PrizeModel.getPrizesFiltered on three fixed prizes and one private group, g1, owned by
 * "me", which lists p2 and p3. Each case passes public tag ids, private group guids, blocked prize
 * ids and a first-filter flag. The expected lists show that the input order of the prizes is kept.
 */
package com.synerio.toolkit.models;

import static org.junit.Assert.assertEquals;

import com.synerio.toolkit.AppLanguage;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules of the prize filter that Mystery Motivators and the prize list use. */
public class PrizeFilterTest {

    /**
     * The fourth argument holds the comma-separated tag ids that the public filter matches, and
     * the fifth is the prize id that groups and the blocked list refer to.
     */
    private final PrizeModel song = new PrizeModel(null, "", "Song", "tag_home,tag_free", "p1", AppLanguage.EN);
    private final PrizeModel park = new PrizeModel(null, "", "Park", "tag_home,tag_outdoor", "p2", AppLanguage.EN);
    private final PrizeModel own = new PrizeModel("me", "", "Own", "tag_free", "p3", AppLanguage.EN);

    private List<PrizeModel> filter(List<String> publicIds, List<String> privateGuids, List<String> blocked, boolean first) {
        // The private group is rebuilt on each call, so no case can change what another sees.
        List<PrizeTagsModel> tags = Arrays.asList(new PrizeTagsModel("me", "Mine", "g1", Arrays.asList("p2", "p3")));
        return PrizeModel.getPrizesFiltered(Arrays.asList(song, park, own), publicIds, privateGuids, tags, blocked, first);
    }

    @Test
    public void publicAndPrivateTagsAndBlockedPrizes() {
        List<String> none = new ArrayList<>();
        // No tags: all; public tags must all be on the prize; private tags must list the prize.
        assertEquals(Arrays.asList(song, park, own), filter(none, none, none, true));
        assertEquals(Arrays.asList(song, own), filter(Arrays.asList("tag_free"), none, none, true));
        assertEquals(Arrays.asList(park), filter(Arrays.asList("tag_home", "tag_outdoor"), none, none, true));
        assertEquals(Arrays.asList(park, own), filter(none, Arrays.asList("g1"), none, true));
        // Both filters apply together: own is the only prize that carries tag_free and is also
        // listed in g1.
        assertEquals(Arrays.asList(own), filter(Arrays.asList("tag_free"), Arrays.asList("g1"), none, true));
        // Blocked prizes are left out on the first filter only (Edit mode lists them to unblock).
        assertEquals(Arrays.asList(own), filter(none, Arrays.asList("g1"), Arrays.asList("p2"), true));
        // With the last flag false, p2 stays in the result even though it is blocked.
        assertEquals(Arrays.asList(park, own), filter(none, Arrays.asList("g1"), Arrays.asList("p2"), false));
    }
}
