/*
 * Displays a quote and its author, received as a serializable "quote" intent extra, with a button
 * that closes the screen.
 */
package com.pelroria.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.pelroria.entity.Quote;

import java.util.ArrayList;
import java.util.Map;

public class QuoteDialogActivity extends AppCompatActivity{

    ArrayList<Map> paramsArray;
    Quote quote;
    TextView quoteTextView,authorTextView;
    Button close;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quote_of_the_day_dialog);
        setTitle("Quote of the Day");
        // Hides any soft keyboard when the dialog opens.
        InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        quoteTextView = (TextView) findViewById(R.id.quote_quote_textview);
        authorTextView = (TextView) findViewById(R.id.quote_author_textview);
        close = (Button) findViewById(R.id.close_dialog);
        // Close dismisses the dialog.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Without the extra, quote stays null and setQuote is skipped, so the text views keep
        // their layout text.
        if(getIntent().hasExtra("quote")) {
            quote = (Quote) getIntent().getSerializableExtra("quote");
            setQuote();
        }
    }

    /**
     * Needs quote to be set first, since it reads from it directly; the author is shown with a
     * leading "- ".
     */
    public void setQuote(){
            quoteTextView.setText(quote.getQuote());
            authorTextView.setText("- " + quote.getAuthor());
    }
}
