/*
 * TokenCompleteTextView turns typed text into Person tokens and asks this view for two things: the
 * chip shown for each token, built by getViewForObject from the contact_token layout with the
 * email as its text, and the Person made by defaultObject when the typed text matches nothing.
 */
package com.pritario.app.external;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritario.app.meetdoc.R;
import com.tokenautocomplete.TokenCompleteTextView;

/**
 * Email field of InviteFriends: each typed address becomes a Person token.
 */
public class ContactsCompletionView extends TokenCompleteTextView<Person> {

    public ContactsCompletionView(Context context) {
        super(context);
    }

    public ContactsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactsCompletionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View getViewForObject(Person person) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The parent is passed only so the inflated view gets layout params; false leaves
        // attaching it to the library.
        TextView token = (TextView) inflater.inflate(R.layout.contact_token, (ViewGroup) getParent(), false);
        token.setText(person.getEmail());
        return token;
    }

    /**
     * Typed text with no adapter match: the text is the address and its part before "@" the name.
     */
    @Override
    protected Person defaultObject(String completionText) {
        int at = completionText.indexOf('@');
        // With '@' at index 3, the name is the first three characters; with '@' first (index 0) or
        // absent, the name is the whole text.
        String name = at > 0 ? completionText.substring(0, at) : completionText;
        return new Person(name, completionText);
    }
}
