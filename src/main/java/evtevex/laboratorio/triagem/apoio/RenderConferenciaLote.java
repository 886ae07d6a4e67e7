/*
 * Table cell renderer whose background, text colour, alignment, tooltip and icon follow flags in
 * the row's Registro. The rules vary with the tipo chosen at construction: requisition, collection
 * or exam lists. The table's model must be a ModeloResultSet, because each call casts it to read
 * the row record.
 */
package evtevex.laboratorio.triagem.apoio;

import evtevex.comum.Tipos;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.tabela.ModeloResultSet;
import evtevex.util.tabela.Registro;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class RenderConferenciaLote extends DefaultTableCellRenderer {

  private ImageIcon imagemCongelado = ImagemUtils.carregaImagemEvtevex("congelado.gif");
  public static final int TIPO_REQUISICAO = 1;
  public static final int TIPO_COLETA = 2;
  public static final int TIPO_EXAMES = 3;
  private int tipo = TIPO_REQUISICAO;

  public RenderConferenciaLote(int tipo) {
    this.tipo = tipo;
  }

  public static boolean isNotNull(Object obj) {
    return obj != null;
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
      int row, int column) {

    // Null cell values render as empty text.
    value = value == null ? "" : value;
    setText(value.toString());
    if (table != null) {
      setFont(table.getFont());
      ModeloResultSet mod = (ModeloResultSet) table.getModel();
      Registro reg = mod.getRegistro(row);
      Color fore, back;
      Color corTmp = ConferenciaLote.COR_TRIADO;

      // Rows with tuboTriado use COR_TRIADO. Otherwise a row counts as done, with COR_LIDO, when
      // tubosOk is set or, in the collection list only, when tuboConferido or tuboLido is set.
      boolean ok = isNotNull(reg) && reg.getBoolean("tuboTriado");
      if (!ok) {
        ok = (isNotNull(reg) && (tipo == TIPO_COLETA && (reg.getBoolean("tuboConferido") || reg.getBoolean("tuboLido"))
            || reg.getBoolean("tubosOk")));
        corTmp = ConferenciaLote.COR_LIDO;
      }

      fore = isSelected ? table.getSelectionForeground() : table.getForeground();

      // Urgent requisitions and urgent exams render in red, darkened by 40 when the row is
      // selected.
      if (tipo == TIPO_REQUISICAO && reg.getBoolean("req_urgente")) {
        fore = isSelected ? ScreenUtil.escurecerCor(Color.RED, 40) : Color.RED;
      }

      if (tipo == TIPO_EXAMES && reg.getBoolean("exr_urgente")) {
        fore = isSelected ? ScreenUtil.escurecerCor(Color.RED, 40) : Color.RED;
      }

      // Done rows keep their colour when selected, darkened by 30 so the selection still shows;
      // other rows use the table's normal colours.
      back = isSelected ? (ok ? ScreenUtil.escurecerCor(corTmp, 30) : table.getSelectionBackground())
          : (ok ? corTmp : table.getBackground());

      // In exam lists every column except 2 is centred, and column 3's tooltip describes the exam
      // situation code; in the other lists only column 0 is centred.
      if (tipo == TIPO_EXAMES && column != 2) {
        if (column == 3) {
          setToolTipText(Tipos.tipoSituacaoExame(value.toString()));
        } else {
          setToolTipText(table.getToolTipText());
        }

        setHorizontalAlignment(JLabel.CENTER);
      } else {
        setToolTipText(table.getToolTipText());
        setHorizontalAlignment(tipo != TIPO_EXAMES && column == 0 ? JLabel.CENTER : JLabel.LEFT);
      }

      // The icon is cleared on every other cell because the same renderer component is reused for
      // all cells.
      if (tipo == TIPO_EXAMES && column == 1 && reg.getBoolean("emc_materialcongelado")) {
        setHorizontalTextPosition(JLabel.LEADING);
        setIcon(imagemCongelado);
      } else {
        setIcon(null);
      }

      setBackground(back);
      setForeground(fore);
    }
    return this;
  }
}
