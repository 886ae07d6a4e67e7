/*
 * Renders each cell of the exam table from a list of ExameInterfaceado that must be in the same
 * order as the table model's rows. In the validation column, chosen through setColunaValidacao,
 * the exam's ier_situacao code picks a shared checkbox or an icon label in place of the inherited
 * text label. Every other column uses the inherited label. All cells then get row colors for
 * selection, urgency and expected delivery date, plus the look and feel's focus border.
 * getColIndice turns a column name into its position in colunas.
 */
package evtevex.laboratorio.interfaceamento.liberacaoexame.remover;

import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Esta classe é usada com a intenção de dar um propósito para as repetições de
 * exames deste módulo de Interfaceamento de Exames.
 */
class TableRenderer
    extends DefaultTableCellRenderer
{
  protected ArrayList<ExameInterfaceado> exames = null;
  protected String[] colunas = null;
  /**
   * One checkbox serves every row, so each switch branch that returns it must set its selected
   * state first, or it would show the previous row's state.
   */
  protected JCheckBox check = new JCheckBox();
  protected ImageIcon repetindo = ImagemUtils.carregaImagemEvtevex(
      "sit_repetindo.png");
  protected ImageIcon com_repeticao = ImagemUtils.carregaImagemEvtevex(
      "sit_com_repeticao.png");
  protected ImageIcon com_excecao = ImagemUtils.carregaImagemEvtevex(
      "sit_com_excecao.png");
  protected JLabel
      label_com_excecao = new JLabel(com_excecao, SwingConstants.CENTER);
  protected JLabel label_repetindo = new JLabel(repetindo, SwingConstants.CENTER);
  protected JLabel label_com_repeticao = new JLabel(com_repeticao,
      SwingConstants.CENTER);
  protected JTable table = null;
  /**
   * A value of -1 means no column is the validation column, so every cell takes the default text
   * path.
   */
  protected int colunaValidacao = -1;

  public int getColunaValidacao()
  {
    return colunaValidacao;
  }

  public void setColunaValidacao(int colunaValidacao)
  {
    this.colunaValidacao = colunaValidacao;
  }

  public TableRenderer(ArrayList<ExameInterfaceado> exames, String[] colunas,
                       JTable table)
  {
    super();
    this.exames = exames;
    this.colunas = colunas;
    this.table = table;
    check.setHorizontalAlignment(CENTER);
    // These two labels are made opaque so that the background colors set later are painted behind
    // their icons.
    label_repetindo.setOpaque(true);
    label_com_repeticao.setOpaque(true);
  }

  @Override
  public synchronized Component getTableCellRendererComponent(JTable table,
      Object value,
      boolean selected,
      boolean focused,
      int row,
      int column)
  {

    Component c = this;

    // The view row is converted to the model row because sorting or filtering changes the view
    // order. The exames list must be in model order for this index to pick the right exam.
    int i = table.convertRowIndexToModel(row);

    ExameInterfaceado e = exames.get(i);

    if (colunaValidacao > -1 && column== colunaValidacao)
    {
      // Codes 2 and 7 give an unchecked and a checked box, 3 and 5 the repeating icon, 4 the
      // repetition icon and 6 the exception icon. A code that is not a number throws
      // NumberFormatException out of the renderer.
      switch (Integer.parseInt(e.getIer_situacao()))
      {

        case 2:
          check.setSelected(false);
          c = check;
          break;

        case 3:
          c = label_repetindo;
          break;

        case 4:
          c = label_com_repeticao;
          break;

        case 5:
          c = label_repetindo;
          break;

        case 6:
          c = label_com_excecao;
          break;

        case 7:
          check.setSelected(true);
          c = check;
          break;

        default: //Isto não deveria acontecer...
          c = new JLabel("a");
          break;
      }
    }

    // setValue sets the text of this inherited label even when c is another component, so the text
    // only shows in columns other than the validation column.
    setValue(value);

    if (selected)
    {
      c.setForeground(table.getSelectionForeground());
      c.setBackground(table.getSelectionBackground());
    }
    else
    {
      c.setBackground(table.getBackground());
      // The light red background for urgent exams applies only to rows that are not selected,
      // since selection colors take the other branch.
      if (e.getReq_urgente()) //Pintar de Vermelho claro, este resultado é urgente.
      {
        c.setBackground(ScreenUtil.clarearCor(Color.RED, 200));
      }
    }
    try
    {
      // Foreground is set after the selection colors, so an overdue exam stays red even in a
      // selected row. An expected time earlier than now gives red, and a later time on today's
      // date gives blue. A null date throws inside the try, which keeps the foreground set
      // earlier.
      Date dt = e.getExr_dataentregaprev();
      Date dtAtual = new Date();
      if (dt.before(dtAtual))
      {
        c.setForeground(Color.RED);
      }
      else if (Funcoes.hoje(Funcoes.formataData(dt)))
      {
        c.setForeground(Color.BLUE);
      }
      else
      {
        c.setForeground(table.getForeground());
      }
    }
    catch (Exception ex)
    {
      //Eliminar exception aqui.
    }
    c.setFont(table.getFont());
    if (focused)
    {
      Border border = null;
      if (selected)
      {
        border = javax.swing.UIManager.getBorder(
            "Table.focusSelectedCellHighlightBorder");
      }
      else
      {
        border = javax.swing.UIManager.getBorder("Table.focusCellHighlightBorder");
      }
      ( (JComponent) c).setBorder(border);

      // The look and feel's focus colors replace the row colors only on unselected editable cells,
      // and only when UIManager defines them.
      if (!selected && table.isCellEditable(row, column))
      {
        Color col;
        col = javax.swing.UIManager.getColor("Table.focusCellForeground");
        if (col != null)
        {
          c.setForeground(col);
        }
        col = javax.swing.UIManager.getColor("Table.focusCellBackground");
        if (col != null)
        {
          c.setBackground(col);
        }
      }
    }
    else
    {
      ( (JComponent) c).setBorder(noFocusBorder);
    }
    return c;
  }

  /**
   * A case-insensitive linear search that returns the first matching index, so "exame" finds
   * "Exame". It returns -1 when no name matches.
   */
  public int getColIndice(String nome)
  {
    for (int i = 0; i < colunas.length; i++)
    {
      if (colunas[i].equalsIgnoreCase(nome))
      {
        return i;
      }
    }
    return -1;
  }
}
