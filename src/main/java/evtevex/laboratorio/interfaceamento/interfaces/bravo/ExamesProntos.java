/*
 * Shows the ready-exams tab, which re-sends a row to the equipment with a chosen priority and rack
 * position. transmiteExames reads the row and takes any earlier rack_position from the row's XML
 * values. It prefills DialogRackPriori with that position, and after the dialog closes it reads
 * the chosen priority and position. The tube position is checked with isRackPosicaoValida against
 * the size stored for that rack before enviarRequisicao is called. An invalid position only shows
 * an error.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bravo;

import evtevex.comum.Conexao;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.DialogUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.TempoUtil;
import evtevex.util.componentes.BotaoNavegavel;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ExamesProntos extends AbaDefaultProntos {
  // Prioridades do equipamento
  // Routine - default
  public static final String PRIORIDADE_ROUTINE = "R";
  // Stat
  public static final String PRIORIDADE_STAT = "M";

  public ExamesProntos(JFrame parent, AbstractInterfaceamento equip) {
    super(parent, equip);
  }

  /**
   * Transmite o exame para o aparelho e muda seu status
   */
  public void transmiteExames(int row) {
    // Does nothing for a negative row or an empty table. Every failure inside, including parse
    // errors, ends in the catch and is shown to the user.
    if (row >= 0 && tabelaExames.getRowCount() > 0) {
      try {
        String req_codigo = (String) tabelaExames.getValueAt(row,
            getColIndice("Código"));
        String rec_codigo = (String) tabelaExames.getValueAt(row,
            getColIndice("Tubo"));
        String mco_codigo = (String) tabelaExames.getValueAt(row,
            getColIndice("Cód. Mat."));
        String pac_sexo = (String) tabelaExames.getValueAt(row,
            getColIndice("S"));
        String pac_idade = (String) tabelaExames.getValueAt(row,
            getColIndice("Ide"));
        String pac_nome = (String) tabelaExames.getValueAt(row,
            getColIndice("Paciente"));
        String pac_exames = (String) tabelaExames.getValueAt(row,
            getColIndice("Exame"));
        // The filial is taken as the first two characters of Código, and Código itself is sent
        // unchanged as the request code.
        String fil_codigo = req_codigo.substring(0, 2);
        String xml_valores = (String) tabelaExames.getValueAt(row,
            getColIndice("Valores"));
        String rack = null;
        String int_codigo = (String) tabelaExames.getValueAt(row,
            getColIndice("Interface"));

        // Without Valores the dialog field starts empty; otherwise the previous rack_position
        // prefills it.
        if (xml_valores != null) {
          Map<String, Object> valores = StringUtil
              .getMapDeXML(xml_valores);
          rack = (String) valores.get("rack_position");
        }

        // Abre um dialog para escolher a prioridade e a posição na rack do
        // exame
        DialogRackPriori dlg = new DialogRackPriori(rack);
        // The choice is read right after this call, so the dialog must already be closed when it
        // returns.
        DialogUtil.centerAndShow(dlg, true, true);
        String prioridade = dlg.getPrioridadeEscolhida();
        rack = dlg.getRackDigitada();
        // Se vier nulo a rack não foi digitada e deve retornar sem nada
        if (prioridade == null) {
          return;
        }

        // Valida a posicao do tubo na rack
        String tpos = StringUtil.removeZerosEsquerda(rack.substring(2));
        String track = StringUtil.removeZerosEsquerda(rack.substring(0, 2));
        if (isRackPosicaoValida(fil_codigo, int_codigo, track, tpos)) {
          String hora = TempoUtil.getCurrentTime();
          String data = TempoUtil.getCurrentDateBr();

          // Sends the rack value unchanged, with the chosen R or M priority in the urgency slot
          // and "A" where the not-sent tab passes "N".
          String resposta = this.equipamento.enviarRequisicao(pac_nome,
              pac_sexo, pac_idade, data, hora, rack, prioridade,
              fil_codigo, int_codigo, req_codigo, mco_codigo,
              rec_codigo, pac_exames, "A");
          // Replies beginning with "Erro" get 5000 instead of 10000 as the third argument.
          if (resposta != null) {
            this.equipamento.novaMensagem(
                resposta,
                0,
                (resposta.startsWith("Erro")) ? 5000
                    : 10000);
          }
        } else {
          Funcoes.showErro(null,
              "A posição da rack digitada não é válida!");
        }
      } catch (Exception ex) {
        ErrorLogger.mostraMensagem(this.parent, ex.getMessage(),
            ex.getStackTrace());
      }
    }
  }

  /**
   * Fixed-size dialog asking for a rack position and a priority. The caller reads both through the
   * getters after it closes.
   */
  class DialogRackPriori extends JDialog {
    JPanel mainPanel = new JPanel(new GridBagLayout());
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JTextField fieldRack = new TTextField(4, TTextField.INTEIRO);
    JButton botaoStat = new BotaoNavegavel("STAT", 'T');
    JButton botaoRoutine = new BotaoNavegavel("Routine", 'R');
    JButton botaoCancelar = new BotaoNavegavel("Cancelar", 'C');
    JLabel labelRack = new JLabel("Digite a posição na rack:");
    /**
     * Both stay null until STAT or Routine is pressed.
     */
    String prioridade = null;
    String rack = null;

    public DialogRackPriori(String rack_anterior) {
      if (rack_anterior != null) {
        this.fieldRack.setText(rack_anterior);
        this.fieldRack.selectAll();
      }
      // Size 275x90 with resizing turned off, so the layout below has to fit that space.
      setPreferredSize(new Dimension(275, 90));
      setSize(new Dimension(275, 90));
      setTitle("Repetição de exame");
      setResizable(false);
      this.fieldRack.setPreferredSize(new Dimension(40, 21));
      this.buttonPanel.add(this.botaoStat);
      this.buttonPanel.add(this.botaoRoutine);
      this.buttonPanel.add(this.botaoCancelar);
      GridBagConstraints c = new GridBagConstraints();
      // row 1 - labelRack
      c.fill = GridBagConstraints.BOTH;
      c.gridx = 0;
      c.gridy = 0;
      c.gridheight = 1;
      c.gridwidth = 1;
      c.weightx = 0.0D;
      c.weighty = 0.0D;
      this.mainPanel.add(this.labelRack, c);
      c.fill = GridBagConstraints.NONE;
      c.weightx = 0.0D;
      c.gridx = 1;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(0, 5, 0, 0);
      // The field sits right of the label, with a 5-pixel left inset.
      this.mainPanel.add(this.fieldRack, c);
      // row 2 - buttonPanel
      c.fill = GridBagConstraints.BOTH;
      c.gridx = 0;
      c.gridy = 1;
      c.gridwidth = 2;
      c.ipadx = 0;
      c.anchor = GridBagConstraints.CENTER;
      c.insets = new Insets(0, 0, 0, 0);
      // The button row spans both grid columns.
      this.mainPanel.add(this.buttonPanel, c);
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(this.mainPanel, "Center");
      this.fieldRack.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Enter in the field only moves focus on; it does not pick a priority.
          DialogRackPriori.this.fieldRack.transferFocus();
        }
      });
      this.botaoStat.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          DialogRackPriori.this.prioridade = ExamesProntos.PRIORIDADE_STAT;
          // preencheString is given length 4 and fill '0', and transmiteExames splits the result
          // after its second character.
          DialogRackPriori.this.rack = StringUtil.preencheString(
              DialogRackPriori.this.fieldRack.getText(), 4, '0', 1);
          DialogRackPriori.this.dispose();
        }
      });
      this.botaoRoutine.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          DialogRackPriori.this.prioridade = ExamesProntos.PRIORIDADE_ROUTINE;
          DialogRackPriori.this.rack = StringUtil.preencheString(
              DialogRackPriori.this.fieldRack.getText(), 4, '0', 1);
          DialogRackPriori.this.dispose();
        }
      });
      this.botaoCancelar.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Closing without a choice leaves prioridade null, which transmiteExames treats as a
          // cancel.
          DialogRackPriori.this.dispose();
        }
      });
    }

    public String getPrioridadeEscolhida() {
      return this.prioridade;
    }

    public String getRackDigitada() {
      return this.rack;
    }
  }

  /**
   * Valida a posicao do tubo na rack
   * 
   * @throws SQLException
   */
  public static boolean isRackPosicaoValida(String fil_codigo,
      String int_codigo, String codigo, String valor) throws SQLException {
    // Prints a timestamp to standard output on each check.
    System.out.println("Check rack - " + TempoUtil.getCurrentMoment());
    // tamanho is the size stored for this filial, interface and rack. A null result means the rack
    // is unknown, and the position is rejected.
    String tamanho = BDUtil.getRackValor(fil_codigo, int_codigo, codigo);
    if (tamanho == null) {
      return false;
    }
    // Accepts positions 1 through tamanho; for example, tamanho '10' accepts '7' but rejects '0'
    // and '12'. A non-numeric or empty valor or tamanho makes parseInt throw
    // NumberFormatException.
    return (Integer.parseInt(valor) > 0)
        && (Integer.parseInt(valor) <= Integer.parseInt(tamanho));
  }
}
