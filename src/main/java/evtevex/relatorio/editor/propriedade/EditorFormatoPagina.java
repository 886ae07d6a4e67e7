/*
 * Edits a page size property by mapping between print media size names and the labels shown in a
 * combo box. One static table pairs each media value with its label. The combo box is filled from
 * the labels in table order. setValor finds the label for a media value by reference, and getValor
 * finds the media value for the selected label, ignoring case. User selections notify change
 * listeners, while selection from setValor is kept silent by switching the action command.
 */
package evtevex.relatorio.editor.propriedade;

import evtevex.util.TamanhoPersonalizado;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.print.attribute.standard.MediaSizeName;
import javax.swing.JComboBox;

public class EditorFormatoPagina extends EditorPropriedade
{
  /**
   * Each row holds the media value at index 0 and its display label at index 1. Lookups stop at
   * the first matching row, so a repeated label or value in a later row could never be returned.
   */
  private static final Object[][] formatos =
  {
    {MediaSizeName.ISO_A0, "A0"},
    {MediaSizeName.ISO_A1, "A1"},
    {MediaSizeName.ISO_A2, "A2"},
    {MediaSizeName.ISO_A3, "A3"},
    {MediaSizeName.ISO_A4, "A4"},
    {MediaSizeName.ISO_A5, "A5"},
    {MediaSizeName.ISO_A6, "A6"},
    {MediaSizeName.ISO_A7, "A7"},
    {MediaSizeName.ISO_A8, "A8"},
    {MediaSizeName.ISO_A9, "A9"},
    {MediaSizeName.ISO_A10, "A10"},
    {MediaSizeName.NA_LETTER, "LETTER"},
    {MediaSizeName.NA_LEGAL, "LEGAL"},
    {MediaSizeName.EXECUTIVE, "EXECUTIVE"},
    {MediaSizeName.LEDGER, "LEDGER"},
    {MediaSizeName.INVOICE, "INVOICE"},
    {MediaSizeName.FOLIO, "FOLIO"},
    {MediaSizeName.QUARTO, "QUARTO"},
    {MediaSizeName.JAPANESE_POSTCARD, "JAPANESE-POSTCARD"},
    {MediaSizeName.NA_6X9_ENVELOPE, "6x9 ENVELOPE"},
    {MediaSizeName.NA_7X9_ENVELOPE, "7x9 ENVELOPE"},
    {MediaSizeName.NA_9X11_ENVELOPE, "9x11 ENVELOPE"},
    {MediaSizeName.NA_9X12_ENVELOPE, "9x12 ENVELOPE"},
    {MediaSizeName.NA_10X13_ENVELOPE, "10x13 ENVELOPE"},
    {MediaSizeName.NA_10X14_ENVELOPE, "10x14 ENVELOPE"},
    {MediaSizeName.NA_10X15_ENVELOPE, "10x15 ENVELOPE"},
    {MediaSizeName.NA_5X7, "5x7"},
    {MediaSizeName.NA_8X10, "8x10"},
    {MediaSizeName.ISO_B0, "ISO B0"},
    {MediaSizeName.ISO_B1, "ISO B1"},
    {MediaSizeName.ISO_B2, "ISO B2"},
    {MediaSizeName.ISO_B3, "ISO B3"},
    {MediaSizeName.ISO_B4, "ISO B4"},
    {MediaSizeName.ISO_B5, "ISO B5"},
    {MediaSizeName.ISO_B6, "ISO B6"},
    {MediaSizeName.ISO_B7, "ISO B7"},
    {MediaSizeName.ISO_B8, "ISO B8"},
    {MediaSizeName.ISO_B9, "ISO B9"},
    {MediaSizeName.ISO_B10, "ISO B10"},
    {MediaSizeName.JIS_B0, "JIS B0"},
    {MediaSizeName.JIS_B1, "JIS B1"},
    {MediaSizeName.JIS_B2, "JIS B2"},
    {MediaSizeName.JIS_B3, "JIS B3"},
    {MediaSizeName.JIS_B4, "JIS B4"},
    {MediaSizeName.JIS_B5, "JIS B5"},
    {MediaSizeName.JIS_B6, "JIS B6"},
    {MediaSizeName.JIS_B7, "JIS B7"},
    {MediaSizeName.JIS_B8, "JIS B8"},
    {MediaSizeName.JIS_B9, "JIS B9"},
    {MediaSizeName.JIS_B10, "JIS B10"},
    {MediaSizeName.ISO_C0, "ISO C0"},
    {MediaSizeName.ISO_C1, "ISO C1"},
    {MediaSizeName.ISO_C2, "ISO C2"},
    {MediaSizeName.ISO_C3, "ISO C3"},
    {MediaSizeName.ISO_C4, "ISO C4"},
    {MediaSizeName.ISO_C5, "ISO C5"},
    {MediaSizeName.ISO_C6, "ISO C6"},
    {MediaSizeName.TABLOID, "TABLOIDE"},
    {MediaSizeName.JAPANESE_DOUBLE_POSTCARD, "JAPANESE-DOUBLE-POSTCARD"},
    {MediaSizeName.A, "A"},
    {MediaSizeName.B, "B"},
    {MediaSizeName.C, "C"},
    {MediaSizeName.D, "D"},
    {MediaSizeName.E, "E"},
    {MediaSizeName.ISO_DESIGNATED_LONG, "ISO LONGO"},
    {MediaSizeName.MONARCH_ENVELOPE, "ENVELOPE MONARCH"},
    {MediaSizeName.PERSONAL_ENVELOPE, "ENVELOPE PERSONAL"},
    {MediaSizeName.NA_NUMBER_9_ENVELOPE, "ENVELOPE 9"},
    {MediaSizeName.NA_NUMBER_10_ENVELOPE, "ENVELOPE 10"},
    {MediaSizeName.NA_NUMBER_11_ENVELOPE,"ENVELOPE 11"},
    {MediaSizeName.NA_NUMBER_12_ENVELOPE, "ENVELOPE 12"},
    {MediaSizeName.NA_NUMBER_14_ENVELOPE, "ENVELOPE 14"},
    {TamanhoPersonalizado.PERSONALIZADO, "PERSONALIZADO"}
  };

  /**
   * Filled through getNomes during field initialization, so combo box index i shows the label of
   * table row i.
   */
  private JComboBox cbx = new JComboBox(getNomes());

  public EditorFormatoPagina()
  {
    add(cbx, BorderLayout.CENTER);

    cbx.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Only the "ok" command notifies listeners, so the "cancelado" command set in setValor
        // keeps programmatic selection silent.
        if(e.getActionCommand() == "ok")
          fireStateChanged();
      }
    });
  }

  public void setValor(Object valor)
  {
    if(valor instanceof MediaSizeName)
    {
      // selecao programatica nao deve notificar os ouvintes
      cbx.setActionCommand("cancelado");
      // A value that is not in the table makes getNome return null, and setSelectedItem(null)
      // clears the selection, so getValor then returns null.
      cbx.setSelectedItem(getNome((MediaSizeName)valor));
      cbx.setActionCommand("ok");
    }
  }

  public Object getValor()
  {
    // The combo box is not made editable here, so the selected item is one of the String labels or
    // null. Null matches no row because equalsIgnoreCase returns false for null, so the result is
    // null.
    return getMedia((String)cbx.getSelectedItem());
  }

  public Object getValorUsuario()
  {
    Object tmp = cbx.getSelectedItem();
    // Returns null, not an empty string, when nothing is selected.
    return (tmp != null) ? tmp.toString() : null;
  }

  public void atualizar()
  {
  }

//------------------------------ Privados ------------------------------------

  private String[] getNomes()
  {
    // Collects column 1 of every row in table order; for example, row 4 gives "A4" at combo index
    // 4.
    ArrayList nomes = new ArrayList();
    for(int i = 0; i < formatos.length; i++)
      nomes.add(formatos[i][1]);

    return (String[])nomes.toArray(new String[nomes.size()]);
  }

  private MediaSizeName getMedia(String nome)
  {
    // Matches labels without regard to case, so "a4" and "A4" both give ISO_A4; returns null when
    // no label matches.
    for(int i = 0; i < formatos.length; i++)
      if(((String)formatos[i][1]).equalsIgnoreCase(nome))
        return (MediaSizeName)formatos[i][0];

    return null;
  }

  private String getNome(MediaSizeName media)
  {
    // Compares by reference against the table's constants and returns the first matching row's
    // label, or null when none matches.
    for(int i = 0; i < formatos.length; i++)
      if(media == formatos[i][0])
        return (String)formatos[i][1];

    return null;
  }
}
