/*
 * Dialog for editing SMS reminder messages, each tied to a number of days and shown as one row of
 * a two-column grid. Rows are added through buttonAdd after validaCampos checks them, removed with
 * Delete, and copied back into the input fields with Space or a double-click. adicionaMensagemGrid
 * fills the grid from the list kept by the last OK, or from the fraseagendamentosms table for a
 * branch when that list is empty. OK copies the grid into that list, which callers read with
 * getMensagensSMS. Both OK and cancel then clear the grid and the fields and dispose the dialog.
 * The "..." button opens EditorSMS to build the message from the available field names.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.impressao.matricial.EditorSMS;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JOptionPane;

public class AvisoAgendamentoSMS extends AbstractDialogoOKCancelar {
	
	/**
	 * Replaced only by setMensagensSMS and not emptied by limpaCampos, so a later
	 * adicionaMensagemGrid reuses it instead of querying the database.
	 */
	private ArrayList<Registro> avisosAgendamentoSms = new ArrayList<Registro>();
	/**
	 * Keys under which each Registro stores the day count and the message text, both as strings.
	 */
	public static final String AVISO_SMS_DIAS       = "dias";
	public static final String AVISO_SMS_MENSAGEM   = "mensagem";
	    
	private final int COLUNA_MSG =  0;
	private final int COLUNA_DIAS = 1;
	
	private TTextField    textMsg     = new TTextField(3000);
	private TTextField    textDias    = new TTextField(3,TTextField.INTEIRO);
	
	private JButton buttonCamposAgendamento = ComponenteFactory.novoJButton("...",this,"Selecione os campos que serão apresentados na mensagem");
	private JButton buttonAdd = ComponenteFactory.novoJButton("OK",'O',this);
	
	private ModeloGridTable modelo = new ModeloGridTable(new String[] {"Mensagem", "Dias(s)"});
	
	private JTable tabela = new JTable(modelo);
	
	private JPopupMenu menuCampos = new JPopupMenu();
	private TTextField campoParaAdicionar = null;
	
	/**
	 * Field names handed to EditorSMS and listed in the popup menu, where a choice is inserted in
	 * brackets, e.g. "[nomePaciente]".
	 */
	public static final String[] CAMPOS_DISPONIVEIS = new String[] { 
		"codigoPaciente",
		"cpfPaciente",
		"senhaWebPaciente",
		"nomePaciente",
		"codigoRequisicao",
		"senhaWebRequisicao",
		"dataRequisicao",
		"dataEntregaPrevistaRequisicao",
		"horaEntregaPrevistaRequisicao",
		"codigoPacienteWeb",
		"dataHoraAgenda",
		"primeiroNomePaciente",
		"nomeSocialPaciente",
		"primeiroNomeSocialPaciente",
		"codigoConvenio"
	};
	
	/**
	 * Returns null when the owner is neither a Frame nor a Dialog.
	 */
	public static AvisoAgendamentoSMS novaInstancia(Window owner) {
		if (owner instanceof Frame) {
			return new AvisoAgendamentoSMS((java.awt.Frame)owner);
		} else if (owner instanceof Dialog) {
			return new AvisoAgendamentoSMS((java.awt.Dialog)owner);
		} else {
			return null;
		}
	}
	
	public AvisoAgendamentoSMS(final Frame owner) {
		super(owner,"Avisos SMS");
		montaTela();
	}
	
	public AvisoAgendamentoSMS(final Dialog owner) {
		super(owner,"Avisos SMS");
		montaTela();
	}
	
	private void montaTela() {
		setSize(new Dimension(630, 300));
		setLocationRelativeTo(getParent());
		setResizable(false);
		
		JPanel p = getPanelCentral();
		
		
		p.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		
		p.add(new JLabel("Mensagem"),c);
		c.gridx++;
		c.gridx++;
		
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		
		p.add(new JLabel("Dias(s)"),c);
		
		c.gridy++;
		c.gridx = 0;
		
		textMsg.setPreferredSize(new Dimension(473,20));
		textMsg.setMinimumSize(new Dimension(473,20));
		textMsg.setMaximumSize(new Dimension(473,20));
		
		p.add(textMsg,c);
		
		c.gridx++;
		
		buttonCamposAgendamento.setPreferredSize(new Dimension(20, 20));
		buttonCamposAgendamento.setMinimumSize(new Dimension(20, 20));
		buttonCamposAgendamento.setMaximumSize(new Dimension(20, 20));
		
		p.add(buttonCamposAgendamento,c);
		
		c.gridx++;
		
		textDias.setPreferredSize(new Dimension(70,20));
		textDias.setMinimumSize(new Dimension(70,20));
		textDias.setMaximumSize(new Dimension(70,20));
		
		p.add(textDias, c);
		
		c.gridx++;
		
		buttonAdd.setPreferredSize(new Dimension(40,20));
		buttonAdd.setMinimumSize(new Dimension(40,20));
		buttonAdd.setMaximumSize(new Dimension(40,20));
		
		p.add(buttonAdd,c);
		
		c.gridy++;
		
		c.gridx = 0;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 4;
		c.weighty = 4.0;
		c.gridwidth = 4;
		
		p.add(new JScrollPane(tabela),c);
		
		modelo.setColumnSize(new int[] {COLUNA_MSG,50}, tabela); 
		
		tabela.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Delete removes a row only when one is selected and the user confirms.
				if (e.getKeyCode() == KeyEvent.VK_DELETE) {
					if (tabela.getSelectedRow() > -1 &&
							Funcoes.mensagem(AvisoAgendamentoSMS.this,"Deseja excluir o registro selecionado?",Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
						modelo.removeLine(tabela.getSelectedRow());
					}
				} else if (e.getKeyCode() == KeyEvent.VK_SPACE) {
						String msg = (String) modelo.getValueAt(tabela.getSelectedRow(), COLUNA_MSG);
						String dias = (String) modelo.getValueAt(tabela.getSelectedRow(), COLUNA_DIAS);
						textMsg.setText(msg);
						textDias.setText(dias);
				}
			}
		});
		
		tabela.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				// A double-click does the same as Space: it fills the inputs from the selected
				// row.
				if (e.getClickCount() == 2) {
					String msg = (String) modelo.getValueAt(tabela.getSelectedRow(), COLUNA_MSG);
					String dias = (String) modelo.getValueAt(tabela.getSelectedRow(), COLUNA_DIAS);
					textMsg.setText(msg);
					textDias.setText(dias);
				}
			}
			
		});
		
		// Each menu item reports to this dialog's actionPerformed, which tells items apart from
		// buttons by type.
		for (String campo : CAMPOS_DISPONIVEIS) {
			JMenuItem item = new JMenuItem(campo);
			menuCampos.add(item);
			item.addActionListener(this);
		}
		
		ScreenUtil.requisitarFoco(textMsg);
		
	}
	
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		if (o == buttonAdd) {
			adicionaMsgAviso();
		} else if (o instanceof JMenuItem) {
			try {
				campoParaAdicionar.getDocument().insertString(campoParaAdicionar.getCaretPosition(),"["+((JMenuItem)e.getSource()).getText()+"]",null);
			} catch (Exception ee) {}
		} else if (o == buttonCamposAgendamento) {
			EditorSMS editor = new EditorSMS(this,"Configurando campos",true);
			editor.setCampoDoBanco(CAMPOS_DISPONIVEIS);
			editor.setFormato(textMsg.getText());
			editor.setVisible(true);
			if (editor.ok()) {
				textMsg.setText(editor.getFormato());
			}
		} else if (o == buttonOK || o == buttonCancelar) {
			// On OK, nothing is saved or closed unless acaoOk returns true; the grid then stays as
			// it is.
			ok = o == buttonOK;
			if (!ok) {
				acaoCancelar();
				limpaCampos();
				dispose();
			} else if (ok && acaoOk()) {
				setMensagensSMS();
				limpaCampos();
				dispose();
			}
		}
	}

	private void adicionaMsgAviso() {
		if (validaCampos()) {
			modelo.addLine(new String[] {textMsg.getText(), textDias.getText()});
			textMsg.clear();
			textDias.clear();
			// Keeps the grid ordered by the days column after each addition.
			modelo.ordenarColuna(COLUNA_DIAS, -1);
			ScreenUtil.requisitarFoco(textMsg);
		}	
	}

	/**
	 * Days are compared as integers. For example, with a row for "3" and input "03", both parse to
	 * 3 and the user is asked to replace it. Yes removes the old row and returns true so the
	 * caller adds the new one; No returns false and moves focus to the days field.
	 */
	private boolean validaCampos() {
		if (Funcoes.textoVazio(textMsg)) {
			Funcoes.mensagem(this,"Informe a mensagem para envio SMS.",Funcoes.MENSAGEM_AVISO);
			return false;
		} else if (Funcoes.textoVazio(textDias)) {
			Funcoes.mensagem(this,"Informe o dia para envio SMS.",Funcoes.MENSAGEM_AVISO);
			return false;
		} else {
			if (modelo.getRowCount() > 0) {
				for (int i=0;i<modelo.getRowCount();i++) {
					String dia = (String) modelo.getValueAt(i, COLUNA_DIAS);
					if (Integer.valueOf(textDias.getText()).equals(Integer.valueOf(dia))) {
						if (Funcoes.mensagem(this,"Já existe mensagem configurada para o dia informado, deseja substituir ?",Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
							modelo.removeLine(i);
						} else {
							ScreenUtil.requisitarFoco(textDias);
							return false;
						}
					}
				}
			}
		}
		
		return true;
	}

	private void limpaCampos() {
		modelo.clear();
		textMsg.clear();
		textDias.clear();
	}
	
	public ArrayList<Registro> getMensagensSMS() {
		return avisosAgendamentoSms;
	}
	
	/**
	 * Builds a new list from the grid on each call, one Registro per row, holding the same strings
	 * the grid shows.
	 */
	public void setMensagensSMS() {
		avisosAgendamentoSms = new ArrayList<Registro>();
		if (modelo.getRowCount() > 0) {
			for (int i=0; i<modelo.getRowCount(); i++) {
				Registro reg = new Registro();
				reg.setValor(AVISO_SMS_DIAS, modelo.getValueAt(i, COLUNA_DIAS));
				reg.setValor(AVISO_SMS_MENSAGEM, modelo.getValueAt(i, COLUNA_MSG));
				avisosAgendamentoSms.add(reg);
			}
		}
	}
	
	/**
	 * A blank branch does nothing. Rows are added after whatever the grid already holds, without
	 * clearing it first.
	 */
	public void adicionaMensagemGrid(final String filial) {
		if (!Funcoes.textoVazio(filial)) {
			String msg;
			String dias;
			ArrayList<Registro> mensagens = getMensagensSMS();
			if (mensagens.isEmpty()) {
				mensagens = buscaMensagensAgendamento(filial);
			}
			
			if (!mensagens.isEmpty()) {
				for (Registro reg : mensagens) {
					msg = (String) reg.getValor(AVISO_SMS_MENSAGEM);
					dias = (String) reg.getValor(AVISO_SMS_DIAS);
					modelo.addLine(new String[] {msg, dias});
				}
			}
		}
	}

	/**
	 * Loads each stored day count and message for the branch, turning frg_dias into a String to
	 * match the grid. On SQLException the error is shown and the rows read so far are returned.
	 * The statement is always given back through Conexao.fecharStatement.
	 */
	private ArrayList<Registro> buscaMensagensAgendamento(String filial) {
		ArrayList<Registro> mensagens = new ArrayList<Registro>();
		StringBuilder buf = new StringBuilder();
		buf.append(" select frg_dias, frg_mensagem ");
		buf.append(" from fraseagendamentosms ");
		buf.append(" where fil_codigo = ? ");
		
		Statement st = Conexao.getStatement();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = st.getConnection().prepareStatement(buf.toString());
			ps.setString(1, filial);
			rs = ps.executeQuery();
			while (rs.next()) {
				Registro reg = new Registro();
				reg.setValor(AVISO_SMS_DIAS, String.valueOf(rs.getInt("frg_dias")));
				reg.setValor(AVISO_SMS_MENSAGEM, rs.getString("frg_mensagem"));
				mensagens.add(reg);
			}
		} catch (SQLException sqle) {
			ErrorLogger.mostraMensagem(this, sqle.getMessage(), sqle.getStackTrace());
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {}
			}
			Conexao.fecharStatement(st);
		}
		
		return mensagens;
	}
	
}
