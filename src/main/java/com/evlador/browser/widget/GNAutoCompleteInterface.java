/*
 * Declares the contract between a URL edit field and its suggestion drop-down: the field starts
 * searches and is given a prompt view, while the prompt view is bound back to the field, receives
 * an adapter and an item-click callback, is told of each input change, and can be shown or hidden.
 */
package com.evlador.browser.widget;

import com.evlador.browser.data.model.SuggestBean;
import com.evlador.browser.view.adapter.SuggestionsAdapter;

public interface GNAutoCompleteInterface {

    public interface EditText {

        boolean startSearch(String url);

        void setPromptView(PromptView view);

    }

    public interface PromptView {

        void setUrlInputView(UrlInputView editText);
        public interface Callback {
            void onItemClick(final SuggestBean bean);
        }
        void setCallback(Callback back);
        void setAdapter(SuggestionsAdapter adapter);
        void onInputTextChange(String input, boolean userTyping);
        boolean isShow();
        void show();
        void hide();

    }
}
