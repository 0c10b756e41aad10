/*
 * Keeps a list of SuggestBean entries as a newest-first cache and filters it by a typed key.
 * Subclasses supply isEquals, which decides whether a cached bean stands for an incoming item, and
 * transferItem, which converts an item into a bean. updateCache uses both: it moves cached beans
 * that match incoming items to the front, then places beans for the unmatched items ahead of them,
 * changing srcList and the passed newList in place. filterCache returns the entries whose title or
 * shown URL starts with the key, optionally after a web prefix.
 */
package com.evlador.browser.utils;

import com.evlador.browser.data.model.SuggestBean;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 往cache里面添加数据的类
 */
public abstract class GNBaseCacheUtil<T> {
    
    private static final String[] HEAD = { "http://", "www.", "http://www." };
    
    public abstract boolean isEquals(SuggestBean sb, T item);
    
    public abstract SuggestBean transferItem(T item);
    
    /**
     * Produces one bean per item, in list order; a null list throws.
     */
    public List<SuggestBean> transferItemsToSuggest(List<T> list) {
        List<SuggestBean> suggestBeanList = new ArrayList<SuggestBean>();
        for (int i = 0; i < list.size(); i++) {
            T t = list.get(i);
            SuggestBean suggestBean = transferItem(t);
            suggestBeanList.add(suggestBean);
        }
        return suggestBeanList;
    }
    
    /**
     * 得到srcList中与list中的项相同的bean
     * @param srcList  已存在的bean
     * @param list  新的数据
     */
    public List<SuggestBean> getExistSuggestBean(List<SuggestBean> srcList, List<T> list) {
        List<SuggestBean> existResult = new ArrayList<SuggestBean>();
        if (srcList == null ||list == null) {
            return existResult;
        }
        // The loop runs over new items first and cached beans inside, so results follow new-list
        // order and then cache order. The contains check keeps a bean matched by two items from
        // being added twice.
        for (int i = 0; i < list.size(); i++) {
            T t = list.get(i);
            for (int j = 0; j < srcList.size(); j++) {
                SuggestBean sb = srcList.get(j);
                if (isEquals(sb, t) && !existResult.contains(sb)) {
                    existResult.add(sb);
                }
            }
        }
        return existResult;
    }
    
    /**
     * 得到newList中与existList不相同的项
     * @param existList  已存在的bean
     * @param newList  新的数据
     * @return 新增项转换成的bean列表
     */
    private  List<SuggestBean> getAdditionalSuggestBean(List<SuggestBean> existList, List<T> newList) {
        // A new item that matches several existing beans is collected several times. removeAll
        // then uses T.equals, so every element of newList equal to a matched item is removed from
        // the caller's list itself.
        List<T> tempExistList = new ArrayList<T>();
        //根据条件找到公共的部分，从newList中删除该部分
        for (int i = 0; i < existList.size(); i++) {
            SuggestBean b = existList.get(i);
            for (int j = 0; j < newList.size(); j++) {
                T t = newList.get(j);
                if (isEquals(b, t)) {
                    tempExistList.add(t);
                }
            }
         } 
        
        //剩下的为newList新增的部分
        newList.removeAll(tempExistList);
        return transferItemsToSuggest(newList);
    }
    
    /**
     * 根据srcList以及传入的key，得到跟key匹配的
     * 
     * @param srcList  缓存的数据
     * @param key  关键字
     */
    public List<SuggestBean> filterCache(List<SuggestBean> srcList, String key) {
        // Keeps srcList order; a null srcList gives an empty result.
        List<SuggestBean> tempList = new ArrayList<SuggestBean>();
        if (srcList == null) {
            return tempList;
        }
        for (int i = 0; i < srcList.size(); i++) {
            SuggestBean item = srcList.get(i);
            String title = item.getTitle();
            String url = item.getShowUrl();
            if (matching(title, key) || matching(url, key)) {
                tempList.add(item);
            }
        }     
        return tempList;
    }
    /**
     * 判断目标字符串source是否以key开头（可带HEAD中的前缀）
     */
    private boolean matching(String source, String key) {
        if (source == null) {
            return false;
        }
        // 关键字按字面匹配
        String quotedKey = key == null ? null : Pattern.quote(key);
        StringBuilder regEx = new StringBuilder();
        for (int i  = 0; i < HEAD.length; i++) {
            regEx.append(HEAD[i]).append(quotedKey).append("|");
        }
        regEx.append(quotedKey);
        
        Pattern pat = Pattern.compile(regEx.toString());
        Matcher mat = pat.matcher(source);
        
        return mat.lookingAt();
    }
      
    /**
     * 更新缓存，使缓存的条目（指匹配项）的位置正确，前一半为匹配项，后一般为之前缓存中的数据，如果新传入的集合中
     * 有新保存进来的匹配项，也保存进缓存，置于缓存的最前面，对于之前缓存的数据，更新条目
     * 
     * @param srcList  之前缓存的数据
     * @param newList  新传入的数据集合
     */
    public void updateCache(List<SuggestBean> srcList, List<T> newList) {
        // Example: srcList is [A, B, C] and newList is [b, d], where isEquals(B, b) holds.
        // existList is [B], so srcList becomes [B, A, C]. The additional list is [D], converted
        // from d, and the final list is [D, B, A, C]. Both lists must be non-null, because
        // removeAll and the helper loops dereference them.
        List<SuggestBean> existList = getExistSuggestBean(srcList, newList); 
        // 将原有记录移到最前面
        srcList.removeAll(existList);                       
        srcList.addAll(0, existList);                    
        // 将不存在的缓存部分加到最前面
        List<SuggestBean> additionalList = getAdditionalSuggestBean(existList, newList);
        srcList.addAll(0, additionalList);
    }
    
    /**
     * 对缓存进行添加
     * 
     * @param srcList 之前缓存中保存的数据
     * @param newList  待添加的数据
     */
    public void addCache(List<SuggestBean> srcList, List<SuggestBean> newList) {
        // Places newList ahead of the existing entries in its own order, with no check for
        // duplicates.
        srcList.addAll(0, newList);
    }
}
