/*
 * Modal dialog that generates a counter-password for an exam, records it in the database while it
 * is being built, shows it, and asks the user to type it back. OK checks the typed value against
 * the generated one through ContrassenhaExames and, on a match, sets ok and hides the dialog.
 * Cancel deletes the recorded data by password and hides the dialog with ok false. After the modal
 * dialog returns, the caller reads isOk and getSenhaGerada.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.Conexao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.RequisitarContrassenhaUtil;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class RequisitarContrassenha extends javax.swing.JDialog {
	JLabel labelMensagem = new JLabel();

	JLabel labelRequisitar = new JLabel("Insira a contrassenha:");

	/**
	 * Input length is tied to ContrassenhaExames.QTDE_CARACTERES, and the field is created with
	 * the INTEIRO type.
	 */
	TTextField textRequisitar = new TTextField(ContrassenhaExames.QTDE_CARACTERES, TTextField.INTEIRO);
	
	JPanel panelRequisitar = new JPanel(new FlowLayout(FlowLayout.LEFT));
	
	JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	
	JButton buttonOk = new JButton("OK");

	JButton buttonCancelar = new JButton("Cancelar");
	
	/**
	 * Stays false unless OK accepts a matching entry; Cancel sets it back to false.
	 */
	private boolean ok = false;
	
	/**
	 * Set by executaInserts and shown in the message; Cancel passes it to the delete routine.
	 */
	private String senha = null;

	public String getSenhaGerada() {
		return senha;
	}

	public RequisitarContrassenha(final javax.swing.JFrame pai, Integer codPaciente, Integer codConvenio, final String medConselho, final String medCRM, final String medUf, final ArrayList<Registro> examesMateriais, final Double percentualBalcao) throws Exception {
		super(pai, true);
		construirTela(codPaciente, codConvenio, medConselho, medCRM, medUf, examesMateriais, percentualBalcao);
	}

	public RequisitarContrassenha(final JDialog pai, Integer codPaciente, Integer codConvenio, final String medConselho, final String medCRM, final String medUf, final ArrayList<Registro> examesMateriais, final Double percentualBalcao) throws Exception {
		super(pai, true);
		construirTela(codPaciente, codConvenio, medConselho, medCRM, medUf, examesMateriais, percentualBalcao);
	}

	/**
	 * Builds no dialog content, leaving executaInserts and getSenhaGerada as the useful members on
	 * such an instance.
	 */
	public RequisitarContrassenha() {}

	private void construirTela(Integer codPaciente, Integer codConvenio, final String medConselho, final String medCRM, final String medUf, final ArrayList<Registro> examesMateriais, final Double percentualBalcao) throws Exception {
		try {
			Statement st = Conexao.getStatement();
			// Inserts run before any widget is built, so the password exists when montaTela puts
			// it in the message.
			executaInserts(false, codPaciente, codConvenio, medConselho, medCRM, medUf, examesMateriais, percentualBalcao, st);

			// arquivaSQL is called only after both generation and recording succeed.
			Conexao.arquivaSQL();
			Conexao.fecharStatement(st);
			
			montaTela();
		} catch (SQLException e) {
			// On an SQL failure anulaSQL is attempted with its own failure ignored, and the error
			// is shown. montaTela is skipped, so the dialog has no content. Other exceptions go to
			// the caller.
			try {
				Conexao.anulaSQL();
			} catch (Exception e1) {}
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível gerar dados da senha do exame.\n" + e.getMessage(), e.getStackTrace());
		}
	}

	public void executaInserts(boolean isColetaWeb, Integer codPaciente, Integer codConvenio, final String medConselho, final String medCRM, final String medUf, final ArrayList<Registro> examesMateriais, final Double percentualBalcao, Statement st) throws Exception {
		// Generation and recording share the caller's Statement. The password is generated first
		// because gravarContrassenha receives it.
		senha = ContrassenhaExames.gerarSenha(st);
		RequisitarContrassenhaUtil.gravarContrassenha(isColetaWeb, codPaciente, codConvenio, medConselho, medCRM, medUf, examesMateriais, percentualBalcao, st, senha);
	}
	
		
	private void montaTela(){
		setTitle("Contrassenha");					
		StringBuilder buf = new StringBuilder();		
		buf.append("<html><font size = 3>O exame exige uma contrassenha para ser adicionado.<br>");
		// The generated password appears in red inside an HTML label so the user can read it and
		// type it back.
		buf.append("A senha gerada para o exame é: </font><font size = 4 color='red'>").append(senha).append("</font>.</html>");
		labelMensagem.setText(buf.toString());
		
		Dimension d;						
		textRequisitar.setPreferredSize(d = new Dimension(100, 20));
		textRequisitar.setMinimumSize(d);
		
		panelRequisitar.setBorder(BorderFactory.createTitledBorder(""));		
		panelRequisitar.add(labelRequisitar);
		panelRequisitar.add(textRequisitar);
		
		buttonOk.setMnemonic('O');
		buttonCancelar.setMnemonic('C');
				
		buttonOk.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// An empty field shows a warning and returns focus without validating.
				if (Funcoes.textoVazio(textRequisitar)) {
					Funcoes.mensagem(RequisitarContrassenha.this, "Insira uma contrassenha.", JOptionPane.WARNING_MESSAGE);
					ScreenUtil.requisitarFoco(textRequisitar);
					return;
				}
				// On a match the dialog is only hidden; because it is modal, the caller's
				// setVisible(true) then returns and can read isOk.
				if(validarContrassenha()) {
					ok = true;
					setVisible(false);
				} else {
					Funcoes.mensagem(RequisitarContrassenha.this, "A contrassenha informada não combina com a senha.", JOptionPane.WARNING_MESSAGE);
					// Selecting the wrong text lets the user retype it at once.
					textRequisitar.selectAll();
					ScreenUtil.requisitarFoco(textRequisitar);
				}
			}
		});
		
		buttonCancelar.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				Statement st = Conexao.getStatement();
				
				// The two lambdas wrap arquivaSQL and anulaSQL so that a failure reports false
				// instead of throwing; the password identifies the data to delete.
				RequisitarContrassenhaUtil.executaDeletes(senha, st, false, 
						() -> {try {
							Conexao.arquivaSQL();
							return true;
						} catch (Exception ex) {
							return false;
						} },
						() -> {try {
							Conexao.anulaSQL();
							return true;
						} catch (Exception ex) {
							return false;
						} });

				Conexao.fecharStatement(st);
				
				// Cancel leaves ok false and hides the dialog regardless of how the delete went.
				ok = false;
				setVisible(false);
			}
		});
		
		panelBotoes.add(buttonOk);
		panelBotoes.add(buttonCancelar);
		
		JPanel panelTemp = new JPanel(new BorderLayout());
				
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panelTemp, BorderLayout.CENTER);
		panelTemp.add(labelMensagem, BorderLayout.NORTH);
		panelTemp.add(panelRequisitar, BorderLayout.CENTER);
		panelTemp.add(panelBotoes, BorderLayout.SOUTH);
		panelTemp.setBorder(ScreenUtil.criarBordaVazia());
		// The dialog has a fixed size and cannot be resized.
		setSize(new Dimension(375, 144));
		setResizable(false);
		Funcoes.montaEnter((JComponent) getContentPane());
		ScreenUtil.centralizar(this);

	}
						
	private boolean validarContrassenha() {
		try {
			return ContrassenhaExames.validaContraSenha(textRequisitar.getText(), senha);
		} catch (Exception e) {}
		Funcoes.mensagem(this, "Contrassenha inválida.", JOptionPane.WARNING_MESSAGE);
		return false;
	}
	
	public boolean isOk(){
		return ok;
	}
	
}
