/*
 * Modal dialog that lets the user correct the patient and guide data recorded for an operator
 * integration, then either save or save and resend. getInstancia picks the constructor by owner
 * type, and each constructor stores the protocol before construirTela, because field filling,
 * button enabling and validation all branch on whether the protocol is SIMUS. actionPerformed
 * closes the dialog and records the choice in ok or salvarEReenviar, and the caller then reads the
 * typed values through the getters.
 */
package evtevex.laboratorio.exportacao;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class CorrigirLogIntegracaoOperadora extends AbstractDialogoOKCancelar {

	private TTextField textCartaoSUS			 		 = new TTextField(30,TTextField.INTEIRO);
	private TTextField textMatricula				 	 = new TTextField(30,TTextField.TEXTO);
	private TTextField textGuia						 	 = new TTextField(30,TTextField.TEXTO);
	private TTextField textDataGuia					 	 = new TTextField(30,TTextField.DATA);
	private TTextField textAMB					 		 = new TTextField(30,TTextField.TEXTO);
	private TTextField textIdExame					     = new TTextField(30,TTextField.TEXTO);

	private JButton botaoSalvarReenviar 		 = ComponenteFactory.novoJButton("Salvar/Reenviar", 'R', this);

	private JPanel panelCentral  		     	 = new JPanel();
	private JPanel painelBotoes 				 = new JPanel(new BorderLayout(0,0));

	/**
	 * Set only by the Salvar/Reenviar button after validation passes; on cancel or plain save it
	 * stays false and ok carries the outcome instead.
	 */
	private boolean salvarEReenviar         	= false;
	
	private static final String TITULO = "Corrigir";
	
	private final Border bordaPadrao 			= BorderFactory.createEmptyBorder(0,5,0,5);

	private final ProtocoloIntegracaoOperadora protocoloIntegracaoOperadora;
	
	private CorrigirLogIntegracaoOperadora(Dialog owner, Registro dadosPreenchidos, ProtocoloIntegracaoOperadora protocoloIntegracaoOperadora) {
		super(owner, TITULO);

		// Must be assigned before construirTela, because preencherCampos and construirPainelBotoes
		// read it; a null protocol would throw there on equals.
		this.protocoloIntegracaoOperadora = protocoloIntegracaoOperadora;
		construirTela(dadosPreenchidos);
	}

	private CorrigirLogIntegracaoOperadora(JFrame owner, Registro dadosPreenchidos, ProtocoloIntegracaoOperadora protocoloIntegracaoOperadora) {
		super(owner, TITULO);
		
		this.protocoloIntegracaoOperadora = protocoloIntegracaoOperadora;
		construirTela(dadosPreenchidos);
	}

	public static CorrigirLogIntegracaoOperadora getInstancia(Window owner, Registro dadosPreenchidos, ProtocoloIntegracaoOperadora protocoloIntegracaoOperadora) {
		// Any owner that is not a Dialog is cast to JFrame, so a Window of another kind throws
		// ClassCastException here.
		return (owner instanceof Dialog ? new CorrigirLogIntegracaoOperadora((Dialog)owner, dadosPreenchidos, protocoloIntegracaoOperadora) : new CorrigirLogIntegracaoOperadora((JFrame)owner, dadosPreenchidos, protocoloIntegracaoOperadora));
	}
	
	private void construirTela(Registro dadosPreenchidos) {
		setTitle(TITULO);
		setLayout(new BorderLayout());
		setSize(new Dimension(460, 240));
		setResizable(false);
		ScreenUtil.centralizar(this);
		setIconImage(ImagemUtils.carregaImagemEvtevex("icone64x64.png").getImage());

		// Fields are filled before definirFocoInicial so focus lands on the first one still empty.
		preencherCampos(dadosPreenchidos);
		definirFocoInicial();
		construirPainelCentral();
		construirPainelBotoes();

		// AMB is shown for reference only, and no getter returns it.
		textAMB.setEnabled(false);
		
		add(panelCentral, BorderLayout.PAGE_START);
		add(painelBotoes, BorderLayout.PAGE_END);
	}
	
	private void preencherCampos(Registro dadosPreenchidos) {
		
		textCartaoSUS.setText(dadosPreenchidos.getString("cartaosus"));
		textMatricula.setText(dadosPreenchidos.getString("matricula"));
		textGuia.setText(dadosPreenchidos.getString("guia"));
		// The stored date arrives as yyyy-MM-dd, possibly followed by a time, and is shown as
		// dd/MM/yyyy; for example 2020-03-07 10:00 becomes 07/03/2020.
		textDataGuia.setText(getFormatData(dadosPreenchidos.getString("dataGuia"), true, "dd/MM/yyyy"));
		textAMB.setText(dadosPreenchidos.getString("amb"));

		// The exam ID is editable only for SIMUS; for other protocols it stays disabled and empty.
		textIdExame.setEnabled(protocoloIntegracaoOperadora.equals(ProtocoloIntegracaoOperadora.SIMUS));
		textIdExame.setEditable(protocoloIntegracaoOperadora.equals(ProtocoloIntegracaoOperadora.SIMUS));
		if (protocoloIntegracaoOperadora.equals(ProtocoloIntegracaoOperadora.SIMUS)) {
			textIdExame.setText(dadosPreenchidos.getString("idExame"));
		}
	}
	
	/**
	 * Converts from the stored yyyy-MM-dd form when formatoGravacao is true, or from dd/MM/yyyy
	 * otherwise, then formats with the given pattern. Empty input returns an empty string, while
	 * input lacking the expected separators or digits throws from parsing or array indexing. Only
	 * year, month and day are set, so the Calendar keeps the current time of day.
	 */
	public String getFormatData(String data, boolean formatoGravacao, String formato) {
		Calendar ca = Calendar.getInstance();

		if (!Funcoes.textoVazio(data)) {
			if (formatoGravacao) {
				if (data.contains(" ")) {
					data = data.substring(0, data.indexOf(" "));
				}

				String[] dataTotal = data.split("-");
				// Calendar months count from zero, so month 03 becomes index 2.
				ca.set(Integer.parseInt(dataTotal[0]), Integer.parseInt(dataTotal[1]) - 1, Integer.parseInt(dataTotal[2]));

				data = Funcoes.formataData(formato, ca.getTime());
			} else {
				// Slash input is read as day/month/year, so 07/03/2020 sets year 2020, month index
				// 2 and day 7.
				String[] dataTotal = data.split("/");
				ca.set(Integer.parseInt(dataTotal[2]), Integer.parseInt(dataTotal[1]) - 1, Integer.parseInt(dataTotal[0]));

				data = Funcoes.formataData(formato, ca.getTime());
			}
			return data;
		}
		return "";
	}

	/**
	 * Focus goes only to the first empty field among card, registration, guide and guide date; if
	 * all are filled, no focus request is made.
	 */
	private void definirFocoInicial() {
		if (Funcoes.textoVazio(textCartaoSUS)) {
			ScreenUtil.requisitarFoco(textCartaoSUS);
		} else if (Funcoes.textoVazio(textMatricula)) {
			ScreenUtil.requisitarFoco(textMatricula);
		} else if (Funcoes.textoVazio(textGuia)) {
			ScreenUtil.requisitarFoco(textGuia);
		} else if (Funcoes.textoVazio(textDataGuia)) {
			ScreenUtil.requisitarFoco(textDataGuia);
		}
	}
	
	private void construirPainelCentral() {
		panelCentral.setBorder(bordaPadrao);
		// Six rows of two columns, with each label row above the row holding its two fields, so
		// the add order below fixes the layout.
		panelCentral.setLayout(new GridLayout(6, 2, 5, 0));
		
		panelCentral.add(new JLabel("Cartão SUS"));
		panelCentral.add(new JLabel("Matrícula"));
		panelCentral.add(textCartaoSUS);
		panelCentral.add(textMatricula);
		panelCentral.add(new JLabel("Guia"));
		panelCentral.add(new JLabel("Data Guia"));
		panelCentral.add(textGuia);
		panelCentral.add(textDataGuia);
		panelCentral.add(new JLabel("AMB"));
		panelCentral.add(new JLabel("ID. Exame"));
		panelCentral.add(textAMB);
		panelCentral.add(textIdExame);
	}

	private JPanel construirPainelBotoes() {
		getBotaoOK().setText("Salvar");
		getBotaoOK().setMnemonic('S');
		// For SIMUS plain save is disabled, leaving Salvar/Reenviar as the only way to confirm.
		getBotaoOK().setEnabled(!protocoloIntegracaoOperadora.equals(ProtocoloIntegracaoOperadora.SIMUS));
		
		painelBotoes.setBorder(bordaPadrao);
		// Placed at the east edge so the three buttons align right; construirTela ignores the
		// returned panel because it adds the painelBotoes field directly.
		painelBotoes.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, new Component[]{botaoSalvarReenviar, buttonOK, buttonCancelar}), BorderLayout.EAST);

		return painelBotoes;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();

		// Both confirm buttons run camposValidos first; on failure the dialog stays open with
		// focus on the offending field.
		if (o == botaoSalvarReenviar && camposValidos()) {
			salvarEReenviar = true;
			dispose();

		} else if(o == buttonOK && camposValidos()) {
			ok = true;
			dispose();
		} else if (o == buttonCancelar){
			ok = false;
			dispose();
		}
	}
	
	/**
	 * Rules differ by protocol: for non-SIMUS the guide date must be filled and accepted by
	 * isConteudoValido, and for SIMUS only the exam ID is required. The invalid-date branch shows
	 * no message of its own and only moves focus.
	 */
	private boolean camposValidos() {

		if (protocoloIntegracaoOperadora.equals(ProtocoloIntegracaoOperadora.SIMUS) == false && Funcoes.textoVazio(textDataGuia.getText())) {
			Funcoes.mensagem(this, "Campo Data Guia deve ser informado.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textDataGuia);
			return false;

		} else if (protocoloIntegracaoOperadora.equals(ProtocoloIntegracaoOperadora.SIMUS) == false && textDataGuia.isConteudoValido() == false) {
			ScreenUtil.requisitarFoco(textDataGuia);
			return false;

		} else if (protocoloIntegracaoOperadora.equals(ProtocoloIntegracaoOperadora.SIMUS) && Funcoes.textoVazio(textIdExame)) {
			Funcoes.mensagem(this, "Campo ID. Exame deve ser informado.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textIdExame);
			return false;
		}
		return true;
	}
	
	public String getCartaoSus() {
		return textCartaoSUS.getText();
	}
	
	public String getMatricula() {
		return textMatricula.getText();
	}
	
	public String getGuia() {
		return textGuia.getText();
	}
	
	/**
	 * Returns the date as typed, in dd/MM/yyyy form; getFormatData with formatoGravacao false can
	 * convert it to another pattern.
	 */
	public String getDataGuia() {
		return textDataGuia.getText();
	}

	public boolean isSalvarEReenviar() {
		return salvarEReenviar;
	}

	public String getIdExame() {
		return textIdExame.getText();
	}
	
}
