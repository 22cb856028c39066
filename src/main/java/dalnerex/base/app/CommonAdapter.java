/*
 * Binds a list to a RecyclerView using one item layout, and leaves filling each row to a Kotlin
 * function that gets the holder, the item and its position.
 */
package dalnerex.base.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class CommonAdapter<T> extends RecyclerView.Adapter<CommonAdapter.CommonVH> {
    public int layoutRes;
    /**
     * Kept by reference, so getItemCount and binding see later changes to the list once the
     * adapter is notified.
     */
    public List<? extends T> data;
    public Function3<? super CommonVH, ? super T, ? super Integer, Unit> converter;

    public CommonAdapter(int layoutRes, List<? extends T> data, Function3<? super CommonVH, ? super T, ? super Integer, Unit> converter) {
        super();
        this.layoutRes = layoutRes;
        this.data = data;
        this.converter = converter;
    }

    public static final class CommonVH extends RecyclerView.ViewHolder {
        public CommonVH(View itemView) {
            super(itemView);
        }

        /**
         * The return type is inferred at the call site, so asking for the wrong view type fails
         * with a ClassCastException at the assignment.
         */
        public final <V extends View> V findView(int id) {
            return itemView.findViewById(id);
        }
    }


    @Override
    public CommonVH onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new CommonVH(layoutInflater.inflate(layoutRes, parent, false));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(CommonVH holder, int position) {
        converter.invoke(holder, data.get(position), position);
    }

}
