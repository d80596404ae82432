/*
 * Holds the apple's past sections in order and finds earlier occurrences of the latest four, so
 * that Path can read what came after them. A match is fuzzy: each section's apple square and enemy
 * square must both be equal or adjacent. Found indexes are cached per exact four-square key.
 */
package com.torritix.savetheapple.SmartEnemy;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Random;

class SectionList extends ArrayList<SectionList.Section> {

    static class Section{
        private byte position;
        private byte secondObjPos;
        private int time;
        private long startTime;

        Section(byte position, byte secondObjPos, long startTime){
            this.position = position;
            this.secondObjPos = secondObjPos;
            this.startTime = startTime;
        }

        void setTime(long time){
            this.time = (int)(time - startTime);
        }

        /**
         * This overloads rather than overrides Object.equals, so list methods such as contains do
         * not use it.
         */
        boolean equals(Section section){
            return Field.sameOrClose(position, section.position) && Field.sameOrClose(secondObjPos, section.secondObjPos);
        }

        byte getPosition(){
            return position;
        }

        public int getTime(){
            return time;
        }

        long getStartTime(){
            return startTime;
        }
    }

    private Map<Long, List<Integer>> cache;
    private Random random;

    SectionList(){
        cache = new HashMap<>();
        random = new Random();
        random.setSeed(SystemClock.uptimeMillis()); //Pseudo Random Number Generator
    }

    /**
     * The cached indexes point into the old contents, so they are dropped with them.
     */
    @Override
    public void clear(){
        super.clear();
        cache.clear();
    }

    private List<Integer> getIndexes(Long key){
        if (cache.containsKey(key)){
            return cache.get(key);
        }else {
            return new ArrayList<>();
        }
    }

    //This is for detecting cyclic pattern in movement of the apple
    int getDuplicatePattern(){
        List<Integer> indexes = findDuplicatePatterns();
        if (indexes != null) {
            ListIterator<Integer> iterator = indexes.listIterator(indexes.size());
            while (iterator.hasPrevious()){
                int val = iterator.previous();
                // nextInt(1) can only return 0, so the latest index, which is the last in the
                // list, is returned.
                if (((random.nextInt(1) == 0)) || (!iterator.hasPrevious())){
                    return val;
                }
            }
        }
        return -1;
    }

    private List<Integer> findDuplicatePatterns(){
        final int patternSize = 4;
        if (size() < patternSize) return null;
        List<Section> pattern = subList(size() - patternSize, size());
        long key = 0;
        for (int i = 0; i < patternSize; ++i){
            // Packs the four apple squares one byte each; for example, squares 1, 2, 6, 5 give
            // 0x01020605.
            key = (key << 8) + pattern.get(i).position;
        }
        List<Integer> indexes = getIndexes(key);
        // getIndexes returns the cached list itself, so additions below update the cache. The
        // search resumes at the last stored index, just past the previous match.
        int i = indexes.isEmpty()? 0 : indexes.get(indexes.size()-1);
        int j = 0;
        // Only sections before the trailing four are searched, so the pattern never matches
        // itself.
        int end = size() - patternSize; //Finds patterns which have size of 4

        while (j < patternSize && i < end) {
            if (get(i).equals(pattern.get(j))) {
                ++j;
                if (j == patternSize) {
                    // Stores the index after the match, where the apple's next moves begin.
                    indexes.add(i + 1);
                    j = 0;
                }
            } else {
                // On a mismatch after j matches, the search restarts one past where that partial
                // match began; for example, matches at 0 and 1 followed by a failure at 2 resume
                // at 1.
                i -= j;
                j = 0;
            }
            ++i;
        }

        if (indexes.size() == 0){
            return null;
        }else if (!cache.containsKey(key)){
            cache.put(key, indexes);
        }
        return indexes;
    }
}
