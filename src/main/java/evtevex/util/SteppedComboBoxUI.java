/*
 * Combo box UI whose popup can be wider than the combo itself. The width comes from
 * SteppedComboBox.getPopupSize when the combo is one, otherwise from the combo's own size, and the
 * height comes from the maximum row count. createPopup overrides show() to size the scroller to
 * the computed bounds, mirror the combo's selection in the list, and open the popup just below the
 * combo.
 */
package evtevex.util;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

/**
 * Interface do SteppedComboBox: a lista aberta usa a largura de getPopupSize
 */
public class SteppedComboBoxUI extends MetalComboBoxUI {

    @Override
    protected ComboPopup createPopup() {
        BasicComboPopup popup = new BasicComboPopup(comboBox) {

            @Override
            public void show() {
                Dimension tamanho = (comboBox instanceof SteppedComboBox)
                        ? ((SteppedComboBox) comboBox).getPopupSize()
                        : comboBox.getSize();
                // Only the width of the chosen size is kept; the height is always recomputed from
                // the row count.
                tamanho.setSize(tamanho.width, getPopupHeightForRowCount(comboBox.getMaximumRowCount()));
                // A y equal to the combo's height places the popup directly under it;
                // computePopupBounds can adjust the area to fit the screen.
                Rectangle area = computePopupBounds(0, comboBox.getBounds().height, tamanho.width, tamanho.height);
                // All three sizes are fixed to the same area, so the layout cannot stretch or
                // shrink the scroller.
                scroller.setMaximumSize(area.getSize());
                scroller.setPreferredSize(area.getSize());
                scroller.setMinimumSize(area.getSize());
                list.invalidate();
                int selecionado = comboBox.getSelectedIndex();
                if (selecionado == -1) {
                    list.clearSelection();
                } else {
                    list.setSelectedIndex(selecionado);
                }
                // Scrolls the list so that the selected entry is visible when the popup opens.
                list.ensureIndexIsVisible(list.getSelectedIndex());
                setLightWeightPopupEnabled(comboBox.isLightWeightPopupEnabled());
                show(comboBox, area.x, area.y);
            }
        };
        popup.getAccessibleContext().setAccessibleParent(comboBox);
        return popup;
    }
}
