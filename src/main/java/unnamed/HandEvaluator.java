/*
 * Scores poker hands from byte-encoded cards, whose low four bits give the rank (12 is the ace)
 * and bits 4 and 5 the suit. Cards go into per-rank buckets: addCards adds cards kept across
 * calls, and bucketCards adds the cards being scored and derives a descending rank list, groups of
 * ranks by how many cards they hold, and groups of cards by suit. computeScore then tries straight
 * flush, four of a kind, full house, flush, straight, trips, two pair, pair and high card in that
 * order. Each result folds a category and card values into an int through NibbleCodec.setNibble,
 * and handRanks records the five cards chosen. evaluate scores two cards on top of the added ones
 * and then removes them again, while classify scores a whole hand, flags which of seven inputs
 * were used, and calls reset.
 */
package unnamed;

import ca.lanredex.flight.Tableau;

public final class HandEvaluator
{
    // bucket 0 holds aces counted low, buckets 1..13 hold rank + 1
    private Tableau buckets[];
    /**
     * Bucket indices of the non-empty rank buckets, highest first, so bucket 0 (a low ace) comes
     * last; rankCount is how many are in use.
     */
    private byte rankList[];
    private int rankCount;
    /**
     * Cards grouped by suit, taken only from buckets 1..13 so an ace is not counted twice; since
     * ranks are visited top-down, each suit's cards are in descending rank.
     */
    private Tableau suitBuckets[];
    /**
     * countBuckets[k] lists the bucket indices (1..13) holding exactly k+1 cards, highest rank
     * first; for example a pair of eights lands in countBuckets[1].
     */
    private Tableau countBuckets[];
    /**
     * Lowest bucket index of every five-bucket run found by computeScore; the highest run is found
     * first, so runStarts[0] is the best straight.
     */
    private byte runStarts[];
    private int runCount;
    /**
     * Suit found by the last successful detectFlush, read by the straight-flush check.
     */
    private byte flushSuit;
    /**
     * Set whenever buckets are filled outside evaluate; reset does nothing while it is false.
     */
    private boolean dirty;
    /**
     * Seven flags, one per input position of a seven-card classify, set to 1 for cards that make
     * up the best hand.
     */
    public Tableau markers;
    /**
     * The five cards (whole card bytes, not ranks) chosen for the best hand by the last
     * computeScore.
     */
    private byte handRanks[];

    public HandEvaluator()
    {
        buckets = Tableau.createArray(14);
        rankList = null;
        suitBuckets = Tableau.createArray(4);
        countBuckets = Tableau.createArray(4);
        runStarts = null;
        handRanks = new byte[5];
        markers = new Tableau();
        markers.count = 0;
        // Appending seven zero bytes gives markers one slot for each position that classify may
        // flag.
        for(int i = 0; i < 7; i++)
            markers.append((byte)0);

        rankList = new byte[13];
        runStarts = new byte[13];
        for(int j = 0; j < 5; j++)
            handRanks[j] = -1;

    }

    /**
     * Adds the first count cards to the rank buckets without building the derived lists, so they
     * stay as a base that evaluate scores against.
     */
    public final void addCards(byte cards[], int count)
    {
        for(short i = 0; i < count; i++)
        {
            byte card = cards[i];
            byte rank = (byte)(card & 0xf);
            buckets[rank + 1].append(card);
            // An ace also goes into bucket 0 so that it can act as the low card of a five-high
            // straight.
            if(rank == 12)
                buckets[0].append(card);
        }

        dirty = true;
    }

    /**
     * Scores cards[0] and cards[1] together with the cards already added, then leaves the rank
     * buckets as addCards left them.
     */
    public final int evaluate(byte cards[])
    {
        bucketCards(cards, 2);
        int score = computeScore();
        // bucketCards appends to rankList, countBuckets and suitBuckets starting from their
        // current counts, so they are emptied here or the next evaluate would mix in this hand's
        // entries.
        rankCount = 0;
        runCount = 0;
        for(int i = 0; i < 4; i++)
        {
            countBuckets[i].count = 0;
            suitBuckets[i].count = 0;
        }

        // take the two evaluated cards back out of the rank buckets
        for(int i = 0; i < 2; i++)
        {
            byte card = cards[i];
            byte rank = (byte)(card & 0xf);
            buckets[rank + 1].remove(card);
            if(rank == 12)
                buckets[0].remove(card);
        }

        return score;
    }

    /**
     * Empties every bucket and list so a new hand can be built; the loop over 14 buckets also
     * clears the four-element suit and count arrays on its first four passes.
     */
    public final void reset()
    {
        if(!dirty)
            return;
        for(short i = 0; i < 14; i++)
        {
            if(i < 4)
            {
                suitBuckets[i].count = 0;
                countBuckets[i].count = 0;
            }
            buckets[i].count = 0;
        }

        rankCount = 0;
        runCount = 0;
        dirty = false;
    }

    /**
     * Scores the first count cards on top of any added ones; for a seven-card hand it also sets
     * the markers flag of each position whose card is among the five chosen.
     */
    public final int classify(byte cards[], int count)
    {
        bucketCards(cards, count);
        dirty = true;
        int score = computeScore();
        if(count == 7)
        {
            int handIndex = 0;
            do
            {
                if(handIndex >= 5)
                    break;
                byte card = handRanks[handIndex];
                int cardIndex = 0;
                do
                {
                    if(cardIndex >= 7)
                        break;
                    // Only the first position holding a matching byte is flagged, because the
                    // inner loop breaks there.
                    if(cards[cardIndex] == card)
                    {
                        markers.data[cardIndex] = 1;
                        break;
                    }
                    cardIndex++;
                } while(true);
                handIndex++;
            } while(true);
        }
        // Clearing here means the next classify or addCards starts from empty buckets.
        reset();
        return score;
    }

    /**
     * Returns true as soon as any rank occurs twice, comparing ranks only, so two different-suited
     * kings count as a repeat.
     */
    public static boolean hasDuplicates(byte cards[], int count)
    {
        int counts[] = new int[13];
        for(int i = 0; i < 13; i++)
            counts[i] = 0;

        for(int i = 0; i < count; i++)
        {
            byte rank = (byte)(cards[i] & 0xf);
            if(++counts[rank] > 1)
                return true;
        }

        return false;
    }

    /**
     * Counts cards per suit from bits 4 and 5 and returns the largest count, which is 0 when count
     * is 0.
     */
    public static int maxSuitCount(byte cards[], int count)
    {
        int suits[] = new int[4];
        for(int i = 0; i < 4; i++)
            suits[i] = 0;

        for(int i = 0; i < count; i++)
        {
            byte s = (byte)((cards[i] & 0x30) >> 4);
            suits[s]++;
        }

        int max = 0;
        for(int i = 0; i < 4; i++)
            if(suits[i] > max)
                max = suits[i];

        return max;
    }

    /**
     * Needs bucketCards to have run; the first category that matches decides the result, and each
     * branch starts its int from the category number (4 for a straight, 7 for four of a kind and
     * so on) before adding card values.
     */
    private int computeScore()
    {
        short rankIdx = (short)rankList[0];
        short streak = 1;
        int straightScore = 0;
        short totalRanks;
        // A straight needs at least five distinct bucket indices; the low-ace bucket counts as
        // one, so A-2-3-4-5 shows up as buckets 4,3,2,1,0.
        if((totalRanks = (short)rankCount) >= 5)
        {
            runs:
            {
                short rIdx = 1;
                do
                {
                    if(rIdx >= totalRanks)
                        break runs;
                    // rankList is descending, so the next entry being exactly one lower extends
                    // the run; for K-Q-J-10-9 (buckets 13..9) the streak reaches 5 at bucket 9,
                    // and 9 is stored as the run start.
                    if(rankList[rIdx] == rankIdx - 1)
                    {
                        streak++;
                        if(streak >= 5)
                        {
                            runStarts[runCount] = rankList[rIdx];
                            runCount++;
                        }
                    } else
                    {
                        streak = 1;
                    }
                    // Stops early once the ranks left cannot complete five in a row, for example
                    // streak 1 with only three entries left.
                    if(5 - streak > totalRanks - rIdx - 1)
                        break runs;
                    rankIdx = (short)rankList[rIdx];
                    rIdx++;
                } while(true);
            }
            if(runCount > 0)
            {
                for(int i = 0; i < 5; i++)
                    handRanks[i] = buckets[runStarts[0] + i].data[0];

                // The straight's top card is the one in bucket runStarts[0] + 4, such as the five
                // in a five-high straight (run start 0).
                straightScore = NibbleCodec.setNibble(buckets[runStarts[0] + 4].data[0], 0, 4);
            }
        }
        int score = straightScore;
        if(score != 0)
        {
            // A straight and a five-card suit can come from different cards, so each run is
            // checked bucket by bucket for a card of flushSuit.
            if(detectFlush() != 0)
            {
                boolean isStraightFlush = false;
                short sIdx = 0;
                for(short ri = 0; ri < runCount; ri++)
                {
                    sIdx = (short)runStarts[ri];
                    isStraightFlush = true;
                    for(short si = 0; si < 5 && isStraightFlush; si++)
                    {
                        Tableau sBucket = buckets[sIdx + si];
                        // isStraightFlush stays true only if some card in this bucket has the
                        // flush suit; if none does, the outer loop over the five buckets stops.
                        for(short k = 0; k < sBucket.count; k++)
                        {
                            isStraightFlush = (byte)((sBucket.data[k] & 0x30) >> 4) == flushSuit;
                            if(isStraightFlush)
                                break;
                        }

                    }

                    if(isStraightFlush)
                        break;
                }

                if(isStraightFlush)
                {
                    int category;
                    // A straight flush whose top card is an ace gets category 9, any other gets 8.
                    if((byte)(buckets[sIdx + 4].data[0] & 0xf) == 12)
                        category = 9;
                    else
                        category = 8;
                    score = NibbleCodec.setNibble(buckets[sIdx + 4].data[0], 0, category);
                } else
                {
                    // Clearing the score lets the lower categories run; straightScore is still
                    // kept for the plain straight further down.
                    score = 0;
                }
            } else
            {
                score = 0;
            }
        }
        if(score == 0)
        {
            if(countBuckets[3].count != 0)
            {
                short rank = (short)countBuckets[3].data[0];
                byte fourKindCard = buckets[rank].data[0];
                byte fourKindRankNibble = (byte)(fourKindCard & 0xf);
                handRanks[0] = fourKindCard;
                // Copies the remaining cards of the four-of-a-kind bucket into handRanks[1..3].
                for(short k = 1; k < buckets[rank].count; k++)
                    handRanks[k] = buckets[rank].data[k];

                score = NibbleCodec.setNibble(fourKindCard, 0, 7);
                // The kicker is the highest bucket in rankList whose rank differs from the four of
                // a kind; it is added at position 1.
                for(short k = 0; k < rankCount; k++)
                {
                    byte kickerRank = rankList[k];
                    if((byte)(buckets[kickerRank].data[0] & 0xf) == fourKindRankNibble)
                        continue;
                    score = NibbleCodec.setNibble(buckets[kickerRank].data[0], 1, score);
                    handRanks[4] = buckets[kickerRank].data[0];
                    break;
                }

            } else
            {
                score = 0;
            }
            if(score == 0)
            {
                // A full house is trips plus a pair, or two sets of trips where the lower set
                // supplies the pair.
                if(countBuckets[2].count > 0 && countBuckets[1].count > 0 || countBuckets[2].count == 2)
                {
                    short tripleRank = (short)countBuckets[2].data[0];
                    score = NibbleCodec.setNibble(buckets[tripleRank].data[0], 0, 6);
                    for(short t = 0; t < 3; t++)
                        handRanks[t] = buckets[tripleRank].data[t];

                    short pairRank;
                    if(countBuckets[2].count == 2)
                        pairRank = (short)countBuckets[2].data[1];
                    else
                        pairRank = (short)countBuckets[1].data[0];
                    score = NibbleCodec.setNibble(buckets[pairRank].data[0], 1, score);
                    handRanks[3] = buckets[pairRank].data[0];
                    handRanks[4] = buckets[pairRank].data[1];
                } else
                {
                    score = 0;
                }
                if(score == 0)
                {
                    int flushScore;
                    // Called again here because the straight-flush branch only runs when a
                    // straight exists; a flush outranks a plain straight.
                    if((flushScore = detectFlush()) != 0)
                    {
                        score = flushScore;
                    } else
                    {
                        if(straightScore != 0)
                        {
                            score = straightScore;
                        } else
                        {
                            if(countBuckets[2].count != 0)
                            {
                                short tripleRank = (short)countBuckets[2].data[0];
                                byte tripleCard = buckets[tripleRank].data[0];
                                for(int t = 0; t < 3; t++)
                                    handRanks[t] = buckets[tripleRank].data[t];

                                score = NibbleCodec.setNibble(tripleCard, 0, 3);
                                short k = 0;
                                // Takes the two highest other ranks as kickers, at positions 1 and
                                // 2 and in handRanks[3] and handRanks[4].
                                for(short t = 0; t < rankCount; t++)
                                {
                                    byte kickerRank = rankList[t];
                                    if((byte)(buckets[kickerRank].data[0] & 0xf) != (byte)(tripleCard & 0xf))
                                    {
                                        handRanks[k + 3] = buckets[kickerRank].data[0];
                                        score = NibbleCodec.setNibble(buckets[kickerRank].data[0], k + 1, score);
                                        k++;
                                        if(k == 2)
                                            break;
                                    }
                                }

                            } else
                            {
                                score = 0;
                            }
                            if(score == 0)
                            {
                                // With three pairs, countBuckets[1] holds them highest first, so
                                // the two best are used and the third pair's rank can still be the
                                // kicker.
                                if(countBuckets[1].count >= 2)
                                {
                                    short highPairRank = (short)countBuckets[1].data[0];
                                    short lowPairRank = (short)countBuckets[1].data[1];
                                    handRanks[0] = buckets[highPairRank].data[0];
                                    handRanks[1] = buckets[highPairRank].data[1];
                                    handRanks[2] = buckets[lowPairRank].data[0];
                                    handRanks[3] = buckets[lowPairRank].data[1];
                                    byte highPairRankNibble =
                                        (byte)(buckets[highPairRank].data[0] & 0xf);
                                    byte lowPairRankNibble =
                                        (byte)(buckets[lowPairRank].data[0] & 0xf);
                                    score = NibbleCodec.setNibble(buckets[lowPairRank].data[0], 1, NibbleCodec.setNibble(buckets[highPairRank].data[0], 0, 2));
                                    // The kicker is the highest rank that is neither pair, added
                                    // at position 2.
                                    for(short t = 0; t < rankCount; t++)
                                    {
                                        byte kickerRank = rankList[t];
                                        if((byte)(buckets[kickerRank].data[0] & 0xf) != highPairRankNibble && (byte)(buckets[kickerRank].data[0] & 0xf) != lowPairRankNibble)
                                        {
                                            handRanks[4] = buckets[kickerRank].data[0];
                                            score = NibbleCodec.setNibble(buckets[kickerRank].data[0], 2, score);
                                            break;
                                        }
                                    }

                                } else
                                {
                                    score = 0;
                                }
                                if(score == 0)
                                {
                                    // Exactly one pair: the three highest single ranks fill
                                    // positions 1 to 3 and handRanks[0..2], and the pair cards
                                    // take handRanks[3..4].
                                    if(countBuckets[1].count != 1)
                                    {
                                        score = 0;
                                    } else
                                    {
                                        score = NibbleCodec.setNibble(buckets[countBuckets[1].data[0]].data[0], 0, 1);
                                        for(int t = 0; t < 3; t++)
                                        {
                                            handRanks[t] = buckets[countBuckets[0].data[t]].data[0];
                                            score = NibbleCodec.setNibble(buckets[countBuckets[0].data[t]].data[0], t + 1, score);
                                        }

                                        handRanks[3] = buckets[countBuckets[1].data[0]].data[0];
                                        handRanks[4] = buckets[countBuckets[1].data[0]].data[1];
                                    }
                                    if(score == 0)
                                    {
                                        score = 0;
                                        // High card: the five highest single ranks fill positions
                                        // 0 to 4, with no category value added.
                                        for(int t = 0; t < 5; t++)
                                        {
                                            score = NibbleCodec.setNibble(buckets[countBuckets[0].data[t]].data[0], t, score);
                                            handRanks[t] = buckets[countBuckets[0].data[t]].data[0];
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return score;
    }

    /**
     * Adds the cards to the rank buckets, then walks buckets 13 down to 0 to build rankList,
     * countBuckets and suitBuckets in descending rank order.
     */
    private void bucketCards(byte cards[], int count)
    {
        // The counter is a byte and count is cast to byte, so count is assumed to stay well below
        // 128.
        for(byte i = 0; i < (byte)count; i++)
        {
            byte card = cards[i];
            byte rank = (byte)(card & 0xf);
            buckets[rank + 1].append(card);
            if(rank == 12)
                buckets[0].append(card);
        }

        for(byte r = 13; r >= 0; r--)
        {
            byte rankPopulation;
            if((rankPopulation = (byte)buckets[r].count) > 0)
            {
                rankList[rankCount] = r;
                rankCount++;
                // Bucket 0 only repeats aces already in bucket 13, so it goes into rankList for
                // straights but not into the count or suit groups.
                if(r > 0)
                {
                    countBuckets[rankPopulation - 1].append(r);
                    for(short s = 0; s < rankPopulation; s++)
                    {
                        byte card = buckets[r].data[s];
                        suitBuckets[(byte)((card & 0x30) >> 4)].append(card);
                    }

                }
            }
        }

    }

    /**
     * Returns 0 when no suit has five cards; otherwise uses the first such suit, starting from 5
     * and adding its five highest cards at positions 0 to 4, and also places them in handRanks.
     */
    private int detectFlush()
    {
        for(short suit = 0; suit < 4; suit++)
        {
            if(suitBuckets[suit].count >= 5)
            {
                flushSuit = (byte)suit;
                int score = 5;
                int pos = 0;
                do
                {
                    if(pos >= 5)
                        break;
                    score = NibbleCodec.setNibble(suitBuckets[suit].data[pos], pos, score);
                    handRanks[pos] = suitBuckets[suit].data[pos];
                    pos++;
                } while(true);
                return score;
            }
        }

        return 0;
    }
}
