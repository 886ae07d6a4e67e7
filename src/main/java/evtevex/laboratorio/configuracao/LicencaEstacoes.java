/*
 * A modal dialog shows the client code and the station count decoded from the stored station
 * parameter, and accepts a release code. Atualizar decodes the code and checks that its client
 * code matches. It then writes the code into the parametros table and calls arquivaSQL, or
 * anulaSQL on any exception. After a successful write, it asks the server client to refresh when
 * one exists.
 */
package evtevex.laboratorio.configuracao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.servidor.Cliente;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Statement;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class LicencaEstacoes extends JDialog implements ActionListener {

	private Component pai;
	
	private GridBagConstraints cons = new GridBagConstraints();
	
	private JLabel labelCodigo = new JLabel("Código:");
	private JLabel labelEstacao = new JLabel("Estações:");

	private JLabel labelVCodigo = new JLabel();
	private JLabel labelVEstacao = new JLabel();

	private JLabel labelLiberacao = new JLabel("Código de liberação:");

	private TTextField txtLiberacao = new TTextField(30);
	
	private JPanel panelCentro = new JPanel(new GridBagLayout());
	private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	
	private JButton buttonAtualizar = ComponenteFactory.novoJButton("Atualizar", 'A', this, null, null);
	private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this, null, null);
	
	public LicencaEstacoes(Frame frame) {
		super(frame);
		pai = frame;
		jbInit();
	}
	
	private void jbInit() {
		
		this.setLayout(new BorderLayout());
		this.setModal(true);
		this.setResizable(false);
		this.setTitle("Licenças de estações");
		this.setSize(400, 180);
		// Runs after setSize so the 400x180 dialog is centred on the parent frame.
		this.setLocationRelativeTo(pai);
		
		this.add(panelBotoes, BorderLayout.SOUTH);
		this.add(panelCentro, BorderLayout.CENTER);
		
		panelBotoes.add(buttonAtualizar);
		panelBotoes.add(buttonFechar);
		
		ScreenUtil.setBorda(new Component[]{labelVCodigo, labelVEstacao}, new TitledBorder(""));
		
		Funcoes.montaEnter(panelCentro);
		Funcoes.montaEnter(panelBotoes);
		
		txtLiberacao.setUpperCase(true);

		montaTela();
		
		labelVCodigo.setText(String.valueOf(ParametrosGerais.getCodigoCliente()));
		// The displayed count comes from decoding the stored parameter, not from the text typed in
		// the field.
		labelVEstacao.setText(String.valueOf(evtevex.servidor.Estacoes.decodificar(ParametrosGerais.getEstacoes()).getQuantidadeEstacoes()));
	}

	private void montaTela() {

		cons.gridx = 0;
		cons.gridy = 0;
		cons.anchor = GridBagConstraints.WEST;
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.weightx = 1;

		panelCentro.add(labelCodigo, cons);

		cons.gridy = 1;
		panelCentro.add(labelVCodigo, cons);

		cons.gridy = 2;
		panelCentro.add(labelEstacao, cons);

		cons.gridy = 3;
		panelCentro.add(labelVEstacao, cons);

		cons.gridy = 4;
		panelCentro.add(labelLiberacao, cons);

		cons.gridy = 5;
		panelCentro.add(txtLiberacao, cons);

		cons.gridy = 6;
		cons.fill = GridBagConstraints.BOTH;
		cons.weighty = 1;
		panelCentro.add(new JPanel(), cons);

	}

	/**
	 * Both buttons are told apart by event source; other sources do nothing.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonFechar) {
			setVisible(false);
		}
		else if (e.getSource() == buttonAtualizar) {
			validaAtualizacao();
		}
	}
	
	private void validaAtualizacao() {
		// Starts true, so the dialog closes on success, on a client mismatch and after a failed
		// write; only declining the prompt keeps it open.
		boolean fechar = true;
		// Only a code of exactly 30 characters is decoded. A 29-character code goes straight to
		// the cancel prompt.
		if (!Funcoes.textoVazio(txtLiberacao.getText()) && txtLiberacao.getText().length() == 30) {
			evtevex.servidor.Estacoes estacoes = evtevex.servidor.Estacoes.decodificar(txtLiberacao.getText());
			// On a mismatch nothing is written, and the dialog still closes because fechar stays
			// true.
			if (estacoes.getCodigoCliente() != ParametrosGerais.getCodigoCliente()) {
				Funcoes.mensagem(this, "Código do cliente incorreto.\nA liberação será cancelada.", JOptionPane.INFORMATION_MESSAGE);
			}
			else {
				try {
					Statement st = Conexao.getStatement();
					// Single quotes are doubled so the code cannot end the SQL literal. The
					// statement has no WHERE clause, so every row of parametros gets the value.
					st.execute("update parametros set par_estacoes = '" + txtLiberacao.getText().replace("'", "''") + "'");
					Conexao.arquivaSQL();
					Conexao.fecharStatement(st);
					// Skipped when no Cliente instance exists, so the value is saved without the
					// refresh call.
					if (Cliente.getInstancia() != null) Cliente.getInstancia().atualizarServidor();
				}
				catch (Exception ex) {
					// A failure of anulaSQL itself is swallowed so the original error is the one
					// reported.
					try { Conexao.anulaSQL(); } catch (Exception e) {}
					ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "LicencaEstacoes");
				}
			}
		}
		else {
			// Answering yes closes the dialog unchanged; any other answer leaves it open with the
			// text selected for retyping.
			fechar = Funcoes.mensagem(this, "Código de liberação incorreto.\nDeseja cancelar a liberação?", 4) == JOptionPane.YES_OPTION;
		}

		if (!fechar) {
			txtLiberacao.selectAll();
			txtLiberacao.grabFocus();
		}
		else {
			setVisible(false);
		}
	}
}
