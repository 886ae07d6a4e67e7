/*
 * Dialog that asks for the name of a new station and, for integration types F and W only, its
 * filial. ValidaEstacao reads the answers back through getDescricao and getFilial once the dialog
 * has been shown. The Cancel button is hidden, and acaoOk rejects a blank name. A Restaurar button
 * opens RestaurarEstacao on top of this dialog, and the filial list is read from
 * filiais_postocoleta.
 */
package evtevex.util.estacao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ManualFocusPolicy;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class NovaEstacao extends AbstractDialogoOKCancelar implements WindowFocusListener { 
  
  private JComboBox comboFiliais = new JComboBox();
  private JLabel labelFilial = ComponenteFactory.novoJLabel("Filial:", 'l', null, comboFiliais);
  
  private TTextField textDescricao = new TTextField(100);
  private JLabel labelDescricao = ComponenteFactory.novoJLabel("Nome:", 'N', null, textDescricao);  
  private JButton buttonRestaurar = ComponenteFactory.novoJButton("Restaurar", 'R', this);
  
  public NovaEstacao(Frame owner) {
    super(owner, "Nova estação");    
    // OK moves from the left button panel to the right one, placed after Restaurar, so the right
    // panel reads Restaurar, OK.
    getPanelBotoesEsquerda().remove(buttonOK);
    getPanelBotoesDireita().add(buttonRestaurar);
    getPanelBotoesDireita().add(buttonOK);
    montaTela(owner);
  }
  
  private void montaTela(Frame owner) {
    this.addWindowFocusListener(this);
    getBotaoCancelar().setVisible(false);
    // Height for the name rows alone; it becomes 170 below when the two filial rows are added.
    int altura = 125;
    getPanelBotoesEsquerda();
    JPanel panel = getPanelCentral();
    panel.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.WEST;
    c.weightx = 1;
    panel.add(labelDescricao, c);
    c.gridy++;
    textDescricao.setPreferredSize(new Dimension(100, 20));
    panel.add(textDescricao, c);
    // Filial rows are shown only for integration types F and W. Otherwise they stay hidden, which
    // makes getFilial return an empty string.
    if ((ParametrosGerais.getTipoIntegracao().equals("F") || ParametrosGerais.getTipoIntegracao().equals("W"))) {
      c.gridy++;
      panel.add(labelFilial, c);
      c.gridy++;
      panel.add(comboFiliais, c);
      altura = 170;
    } else {
      labelFilial.setVisible(false);
      comboFiliais.setVisible(false);
    }
    
    // Runs even when the combo is hidden, so the filial query is made in both cases.
    preencheFiliais();
    
    setSize(315, altura);    
    ScreenUtil.requisitarFoco(textDescricao);
    // Tab order starts at the name field and goes straight from it to OK.
    ManualFocusPolicy policy = new ManualFocusPolicy();    
    policy.setFirstComponent(this, textDescricao);    
    policy.setNextFocusableComponent(textDescricao, buttonOK);
    setFocusTraversalPolicy(policy);
    buttonRestaurar.addActionListener(new ActionListener() {
			@Override
      public void actionPerformed(ActionEvent e) {
				RestaurarEstacao restaurarEstacao = new RestaurarEstacao(NovaEstacao.this, "Restaurando Estação");
				restaurarEstacao.setLocationRelativeTo(NovaEstacao.this);
				restaurarEstacao.setVisible(true);
      }
		});
    
  }
  
  @Override
  public boolean acaoOk() {
    // A blank name keeps the dialog open: a message is shown, focus returns to the field and false
    // is returned.
    if (Funcoes.textoVazio(textDescricao.getText())) {
      Funcoes.mensagem(this, "A descrição da filial deve ser informada", JOptionPane.INFORMATION_MESSAGE);
      ScreenUtil.requisitarFoco(textDescricao);
      return false;
    }
    
    return true;
  }
  
  public String getDescricao() {
    return textDescricao.getText();
  }
  
  public String getFilial() {
    // Returns the code of the selected ObjetoFilial while the combo is visible, and "" otherwise;
    // for "", geraCodigoEstacao builds the station code from the bare sequence.
    return comboFiliais.isVisible() ? ((ObjetoFilial)comboFiliais.getSelectedItem()).getCodigo() : "";
  }
  
  private void preencheFiliais() {
    Statement st = Conexao.getStatement();
    try {
      StringBuilder buf = new StringBuilder("select fil_codigo, fil_descricao from filiais_postocoleta order by fil_codigo ");
      ResultSet rs = Conexao.executeQuery(st, buf);
      // Items are cleared first, so a repeated call does not duplicate filials; rows are added in
      // fil_codigo order.
      comboFiliais.removeAllItems();
      while (rs.next()) {
        comboFiliais.addItem(new ObjetoFilial(rs.getString("fil_codigo"), rs.getString("fil_descricao")));
      }
    } catch (SQLException e) {
      ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ValidaEstacao (268)");
    } finally {
      // The statement is closed in every case, including after a query error.
      Conexao.fecharStatement(st);
    }
  }

  @Override
  @Deprecated
  public void windowLostFocus(WindowEvent e) {
    
  }

  @Override
  public void windowGainedFocus(WindowEvent e) {
    // Each time this window gains focus, the name field takes it, so typing always lands in the
    // name.
    textDescricao.grabFocus();
    
  }
  
}
