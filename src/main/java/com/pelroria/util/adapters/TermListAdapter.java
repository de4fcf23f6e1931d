/*
 * Shows fee terms in a RecyclerView that mixes section header rows with term cards.
 * getItemViewType returns 2 for entries whose type is "Header" and 1 otherwise, onCreateViewHolder
 * inflates the matching layout and holder, and onBindViewHolder fills either the header name alone
 * or the whole card. A flag read once from shared preferences in the constructor switches date
 * formatting, amount formatting and receipt visibility between two fee modes. Cards are styled by
 * status: "Paid", "InProgress", or any other value, which may be changed to "Late" while binding.
 */
package com.pelroria.util.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelroria.entity.Term;
import com.pelroria.main.R;
import com.pelroria.service.CommonService;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TermListAdapter extends RecyclerView.Adapter<TermListAdapter.ViewHolder> {

    public Context context;
    private ArrayList<Term> termList;
    /**
     * Set only in the constructor, so a preference change made later is not seen by an adapter
     * that already exists.
     */
    boolean isNewFeeManagement = false;
    /**
     * Used to reformat the due and paid date strings in the new fee mode.
     */
    CommonService commonService = new CommonService();

    public TermListAdapter(ArrayList<Term> termList,Context context) {
        this.termList = termList;
        this.context= context;

        // Reads the flag from the "user_preference_1" file; if the key has never been written, the
        // default of false selects the old fee mode.
        SharedPreferences preferences = context.getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        this.isNewFeeManagement = preferences.getBoolean(ParentEyeConstant.NEW_FEE_MANAGEMENT_APP,false);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The view type comes from getItemViewType: 1 builds a term card, and any other value
        // builds a header row.
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.term_wise_fee_item, parent,
                    false);
            return new ItemRowHolder(view);

        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fee_sub_header_item, parent,
                    false);
            return new HeaderRowHolder(view);
        }
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int i) {

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        final Term term = termList.get(i);

        //for header
        if(term.getType() != null && term.getType().equals("Header")){
            // A HeaderRowHolder only assigns headerName, so the early return keeps the card
            // fields, which are null on that holder, from being touched.
            holder.headerName.setText(term.getName());
            return;

        }


        // Term rows need a non-null student and a non-null status, because both are dereferenced
        // below without checks.
        holder.termName.setText(term.getName());
        holder.studentName.setText(term.getStudent().getName());

        // In the new mode a paid term shows its payment method in the due-date slot, such as
        // "Online Payment", while an unpaid term shows its reformatted due date and a "Monthly
        // Fee" label only when isMonthlyPayment is true.
        if(isNewFeeManagement ) {
            if(term.getStatus().equals("Paid")) {
                holder.dueDate.setText(term.getPaymentMethod()+" Payment");
                holder.monthlyFee.setVisibility(View.GONE);
            }else {
                if(term.isMonthlyPayment()){
                    holder.monthlyFee.setVisibility(View.VISIBLE);
                    holder.monthlyFee.setText("Monthly Fee");
                }else {
                    holder.monthlyFee.setVisibility(View.GONE);
                }
                holder.dueDate.setText(commonService.getFormatedDateTime(term.getDueDate(),"yyyy-mm-dd","dd-mm-yyyy"));
            }
        }else {
            // The old mode shows the due date string exactly as stored.
            holder.dueDate.setText(term.getDueDate());
        }

        if(isNewFeeManagement ) {
            // Rounds to two decimals, so "1500" becomes "1500.00" and "99.999" becomes "100.00".
            // String.format uses the default locale, so some locales show a comma as the decimal
            // separator.
            String amt = String.format("%.2f", Float.parseFloat(term.getTotalAmount()));
            holder.amount.setText(amt);
        }else {
            holder.amount.setText(term.getTotalAmount());
        }

        // Both branches set the highlight and background, because a recycled holder would
        // otherwise keep the look of the row it showed before.
        if (term.isSelected()) {
            holder.selectedImage.setVisibility(View.VISIBLE);
            holder.itemContainer.setCardBackgroundColor(context.getResources().getColor(R.color.selectionColor));
        }else {
            holder.selectedImage.setVisibility(View.INVISIBLE);
            holder.itemContainer.setCardBackgroundColor(context.getResources().getColor(R.color.cardview_light_background));
        }


        // Resets the text colour and icon before the status branches so that state from a recycled
        // row does not carry over. A paid row whose method is neither Online nor Offline ends up
        // with no icon.
        holder.dueDate.setTextColor(context.getResources().getColor(R.color.fadeColor));
        holder.calenderIcon.setImageDrawable(null);
        if(term.getStatus().equals("Paid")){

            if(term.getPaymentMethod() != null && term.getPaymentMethod().equalsIgnoreCase("Online")){
                holder.calenderIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_brightness_1_black_24dp));
            }else if(term.getPaymentMethod() != null && term.getPaymentMethod().equalsIgnoreCase("Offline")) {
                holder.calenderIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_brightness_1_red_24dp));
            }


            // Both views are made visible first, and the mode check below then decides whether the
            // payment details stay visible.
            holder.paymentDetails.setVisibility(View.VISIBLE);
            holder.payedOnDate.setVisibility(View.VISIBLE);

            // The new mode always shows the payment details, while the old mode shows them only
            // when a receipt can be downloaded.
            if(isNewFeeManagement){
                holder.paymentDetails.setVisibility(View.VISIBLE);
            }else if(!term.getCanDownloadReceipt()){
                holder.paymentDetails.setVisibility(View.GONE);
            }else {
                holder.paymentDetails.setVisibility(View.VISIBLE);
            }

            holder.paymentIdTextview.setText("Payment ID: "+term.getPaymentId());
            if(isNewFeeManagement) {
                holder.payedOnDate.setText(commonService.getFormatedDateTime(term.getPaidOn(),"yyyy-mm-dd","dd-mm-yyyy"));
            }else {
                holder.payedOnDate.setText(term.getPaidOn());
            }
            holder.inProgressIcon.setVisibility(View.GONE);

         }else if(term.getStatus().equals("InProgress")) {
            // An in-progress payment reuses the payment-id text view for a notice and hides the
            // paid-on date.
            holder.paymentDetails.setVisibility(View.VISIBLE);
            holder.paymentIdTextview.setText("This transaction is in progress, Please contact support");
            holder.payedOnDate.setVisibility(View.GONE);
            holder.inProgressIcon.setVisibility(View.GONE);
        }else{
            // Any status other than "Paid" or "InProgress" is treated as unpaid, so the payment
            // details are hidden.
            holder.paymentDetails.setVisibility(View.GONE);

            if(isNewFeeManagement ){
                // Both dates are parsed as yyyy-MM-dd. When the due date falls before the invoice
                // date, even by one day, the Term itself is set to "Late", so the change stays in
                // the list for later binds.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date dueDate = sdf.parse(term.getDueDate());
                    Date invoiceDate = sdf.parse(term.getInvoiceDate());

                    if(dueDate.compareTo(invoiceDate) < 0){
                        term.setStatus("Late");
                    }
                } catch (ParseException e) {
                    // If either date fails to parse, the status is left as it was and the row is
                    // drawn as not late, unless its status was already "Late".
                    e.printStackTrace();
                }
            }

            // Late terms get the primary colour and the red calendar icon, and other unpaid terms
            // get the faded colour and the plain calendar icon.
            if(term.getStatus().equals("Late")){
                holder.dueDate.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                holder.calenderIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.calendar_icon_red));
            }else {
                holder.dueDate.setTextColor(context.getResources().getColor(R.color.fadeColor));
                holder.calenderIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.calendar_icon));
            }
        }
    }

    @Override
    public int getItemCount() {
        return termList.size();
    }

    /**
     * Base holder that declares the views of both row kinds. Each subclass fills only the fields
     * present in its own layout, and the rest stay null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView termName,studentName,dueDate,amount,paymentIdTextview,payedOnDate,monthlyFee;
        public ImageView selectedImage,calenderIcon;
        public CardView itemContainer;
        public LinearLayout paymentDetails,inProgressIcon;
        public TextView headerName;
        public ParentEyeImageView profilePic;


        public ViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Header entries return 2 and every other entry returns 1, including those with a null type.
     * onCreateViewHolder branches on these values.
     */
    @Override
    public int getItemViewType(int position) {
        Term term = termList.get(position);
        if (term.getType() != null && term.getType().equals("Header")) {
            return 2;
        }
        return 1;

    }


    /**
     * Looks up every view a term card binds, once per inflated row, so onBindViewHolder needs no
     * findViewById calls.
     */
    public class ItemRowHolder extends ViewHolder{
        public ItemRowHolder(View itemView) {

            super(itemView);
            termName = (itemView.findViewById(R.id.term_name));
            studentName = (itemView.findViewById(R.id.student_name));
            dueDate = (itemView.findViewById(R.id.due_date));
            amount = (itemView.findViewById(R.id.term_fee));
            selectedImage = (itemView.findViewById(R.id.selected_image));
            itemContainer = (itemView.findViewById(R.id.main_layout_term_item));
            paymentDetails= (itemView.findViewById(R.id.payment_details_layout_for_list));
            calenderIcon = (itemView.findViewById(R.id.calender_icon));
            paymentIdTextview = (itemView.findViewById(R.id.payment_id_for_paid_invoice));
            payedOnDate= (itemView.findViewById(R.id.paid_date_for_paid_invoice));
            inProgressIcon = (itemView.findViewById(R.id.inprogress_icon_fee_payment));
            monthlyFee = (itemView.findViewById(R.id.monthly_fee_textView));


        }
    }


    /**
     * Header rows bind only headerName.
     */
    public class HeaderRowHolder extends ViewHolder {
        public HeaderRowHolder(View itemView) {
            super(itemView);
            headerName = (itemView.findViewById(R.id.header_name));

        }
    }

}
