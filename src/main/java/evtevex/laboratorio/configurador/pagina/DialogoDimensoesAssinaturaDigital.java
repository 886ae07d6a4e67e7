/*
 * Modal dialog that edits a digital signature's width, image size, font and two print flags, held
 * in a DimensoesAssinaturaDigitalDTO. The constructor stores the limits alturaAssinatura and
 * larguraImpressao, builds the form in montarTela and fills it from the DTO. Ok runs
 * dimensoesValidas against those limits and closes with ok set only if it passes. Callers then
 * read the edited values as a new DTO from getDimensoes; the DTO passed in is only read, never
 * changed.
 */
package evtevex.laboratorio.configurador.pagina;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.DialogoFonte;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DialogoDimensoesAssinaturaDigital extends AbstractDialogoOKCancelar {

	private static final String TITULO = "Dimensões Assinatura Digital";
	private static final int ALTURA_DIALOGO = 220;
	private static final int LARGURA_DIALOGO = 300;
	private TTextField textLarguraAssinatura = new TTextField(4, TTextField.INTEIRO);
	private TTextField textLarguraImagem = new TTextField(4, TTextField.INTEIRO);
	private TTextField textAlturaImagem = new TTextField(4, TTextField.INTEIRO);
	private TTextField textFonte = new TTextField(40, TTextField.TEXTO);
	private JButton botaoFonte = ComponenteFactory.novoJButton("Fonte",this);
	private JCheckBox checkEstenderImagem = new JCheckBox("Estender Imagem");
	private JCheckBox checkExibirImagemAssinatura = new JCheckBox("Imprimir assinatura eletrônica do Usuário");
	/**
	 * The working font: set from the DTO with defaults applied, replaced when a choice is
	 * confirmed in DialogoFonte, and returned by getDimensoes.
	 */
	private Font fonte;
	private final transient DimensoesAssinaturaDigitalDTO dimensoesAssinaturaDigital;
	/**
	 * Upper limit for the image height in validarDimensoesImagem.
	 */
	private final int alturaAssinatura;
	/**
	 * Upper limit for both the signature width and the image width.
	 */
	private final int larguraImpressao;

	/**
	 * A Dialog owner uses the Dialog constructor. Any other object is cast to Frame, so a non-null
	 * owner of another type throws ClassCastException, while null passes as a Frame owner.
	 */
	public static DialogoDimensoesAssinaturaDigital novaInstancia(Object dialogoParametrosCorpo, int alturaAssinatura, int larguraImpressao, DimensoesAssinaturaDigitalDTO dimensoesAssinaturaDigital) {
		if (dialogoParametrosCorpo instanceof Dialog) {
			return new DialogoDimensoesAssinaturaDigital((Dialog) dialogoParametrosCorpo, alturaAssinatura, larguraImpressao, dimensoesAssinaturaDigital);
		}
		return new DialogoDimensoesAssinaturaDigital((Frame) dialogoParametrosCorpo, alturaAssinatura, larguraImpressao, dimensoesAssinaturaDigital);
	}

	private DialogoDimensoesAssinaturaDigital(Dialog pai, int alturaAssinatura, int larguraImpressao, DimensoesAssinaturaDigitalDTO dimensoesAssinaturaDigital) {
		super(pai, TITULO);
		this.alturaAssinatura = alturaAssinatura;
		this.larguraImpressao = larguraImpressao;
		// A null DTO is replaced by the builder's defaults, so carregarDimensoes and carregarFonte
		// always have an object to read.
		this.dimensoesAssinaturaDigital = Objects.isNull(dimensoesAssinaturaDigital) ? new DimensoesAssinaturaDigitalDTO.Builder().build() : dimensoesAssinaturaDigital;
		montarTela();
	}
	
	private DialogoDimensoesAssinaturaDigital(Frame pai, int alturaAssinatura, int larguraImpressao, DimensoesAssinaturaDigitalDTO dimensoesAssinaturaDigital) {
		super(pai, TITULO);
		this.alturaAssinatura = alturaAssinatura;
		this.larguraImpressao = larguraImpressao;
		this.dimensoesAssinaturaDigital = Objects.isNull(dimensoesAssinaturaDigital) ? new DimensoesAssinaturaDigitalDTO.Builder().build() : dimensoesAssinaturaDigital;
		montarTela();
	}
	
	private void montarTela() {
		ScreenUtil.centralizar(this);
		JPanel panel = getPanelCentral();
		panel.setLayout(new GridBagLayout());
		setResizable(false);
		setModal(true);
		setSize(new Dimension(LARGURA_DIALOGO, ALTURA_DIALOGO));
		setLocationRelativeTo(null);
		// The grid has the font button and font name on row 0, label and field pairs for the three
		// numbers on rows 1 to 3, and the two checkboxes below. Only the font name gets weightx 1,
		// so it takes the extra width.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(2, 3, 0, 3);
		panel.add(botaoFonte, gbc);
		gbc.gridx++;
		gbc.weightx = 1.0;
		textFonte.setEditable(false);
		panel.add(textFonte, gbc);
		gbc.gridx = 0;
		gbc.gridy++;
		gbc.weightx = 0;
		panel.add(new JLabel("Largura Assinatura"), gbc);
		gbc.gridx++;
		panel.add(textLarguraAssinatura, gbc);
		gbc.gridy++;
		gbc.gridx = 0;
		panel.add(new JLabel("Largura Imagem"), gbc);
		gbc.gridx++;
		panel.add(textLarguraImagem, gbc);
		gbc.gridy++;
		gbc.gridx = 0;
		panel.add(new JLabel("Altura Imagem"), gbc);
		gbc.gridx++;
		panel.add(textAlturaImagem, gbc);
		gbc.gridy++;
		gbc.gridx = 0;
		// A width of 2 lets each checkbox span both the label column and the field column.
		gbc.gridwidth = 2;
		gbc.insets = new Insets(0, 0, 0, 0);
		panel.add(checkEstenderImagem, gbc);
		gbc.gridy++;
		gbc.gridx = 0;
		gbc.gridwidth = 2;
		gbc.insets = new Insets(0, 0, 0, 0);
		panel.add(checkExibirImagemAssinatura, gbc);
		
		// Values are loaded after the layout, so the form opens showing the DTO's current
		// settings.
		carregarDimensoes();
		carregarFonte();
	}

	private void carregarDimensoes() {
		textAlturaImagem.setText(String.valueOf(dimensoesAssinaturaDigital.getAlturaImagem()));
		textLarguraAssinatura.setText(String.valueOf(dimensoesAssinaturaDigital.getLarguraAssinatura()));
		textLarguraImagem.setText(String.valueOf(dimensoesAssinaturaDigital.getLarguraImagem()));
		checkEstenderImagem.setSelected(dimensoesAssinaturaDigital.isEstenderImagem());
		checkExibirImagemAssinatura.setSelected(dimensoesAssinaturaDigital.isExibirImagemAssinatura());
	}

	private void carregarFonte() {
		fonte = dimensoesAssinaturaDigital.getFonte();
		// An empty font name falls back to the general default, and a size below 1 becomes 8, e.g.
		// a size of 0 is shown as 8 pt; the style is kept.
		String nomeFonte = Funcoes.textoVazio(fonte.getName()) ? ParametrosGerais.getFontePadrao() : fonte.getName();
		int tamanho = fonte.getSize() < 1 ? 8 : fonte.getSize();
		fonte = new Font(nomeFonte, fonte.getStyle(), tamanho);
		textFonte.setText(fonte.getFontName());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object evento = e.getSource();
		// Ok is handled here rather than in the base class, so a failed validation keeps the
		// dialog open. Any other source, such as Cancelar, goes to super.
		if (evento == botaoFonte) {
			selecionarFonte();
		} else if (evento == buttonOK) {
			if (dimensoesValidas()) {
				ok=true;
				dispose();
			}
		} else {
			super.actionPerformed(e);
		}
	}

	private boolean dimensoesValidas() {
		// The signature width must be filled and greater than 0; otherwise the code falls through
		// to the "not informed" message at the end.
		if (!Funcoes.textoVazio(textLarguraAssinatura) && Integer.parseInt(textLarguraAssinatura.getText()) > 0) {
			if (Funcoes.textoVazio(textAlturaImagem)) {
				exibirMensagem("Altura da imagem não foi informada", textLarguraAssinatura);
				return false;
			}
			if (Funcoes.textoVazio(textLarguraImagem)) {
				exibirMensagem("Largura da imagem não foi informada", textLarguraAssinatura);
				return false;
			}
			if (!Funcoes.textoVazio(textLarguraAssinatura)) {
				int largura = Integer.parseInt(textLarguraAssinatura.getText());
				// The signature width may not exceed the print width, e.g. 450 is rejected when
				// larguraImpressao is 400.
				if (largura == 0 || largura > larguraImpressao) {
					exibirMensagem("Largura da assinatura superior a largura de impressão", textLarguraAssinatura);
					return false;
				}
			}
			// An empty message means the image size passed every check.
			String mensagemValidacaoImagem = validarDimensoesImagem();
			if (!mensagemValidacaoImagem.isEmpty()) {
				// The field chosen for focus depends on the wording of the message: height when it
				// contains "Altura", width otherwise.
				TTextField text = mensagemValidacaoImagem.contains("Altura") ? textAlturaImagem : textLarguraImagem;
				exibirMensagem(mensagemValidacaoImagem, text);
				return false;
			}
			return true;
		}
		exibirMensagem("Largura da assinatura não foi informada", textLarguraAssinatura);
		return false;
	}

	/**
	 * The checks run in order and each match overwrites mensagem, so the last failing check
	 * decides the result. For example, width 500, height 0 and larguraImpressao 400 first set
	 * "height not informed", then "width greater than print width", and the second is returned.
	 * Width 0 with height 0 passes.
	 */
	private String validarDimensoesImagem() {
		String mensagem = "";
		int largura = Integer.parseInt(textLarguraImagem.getText());
		int altura = Integer.parseInt(textAlturaImagem.getText());
		if (largura > 0 && altura <= 0) {
			mensagem = "Altura da imagem não foi informada";
		}
		if (largura <= 0 && altura > 0) {
			mensagem = "Largura da imagem não foi informada";
		}
		if (altura > alturaAssinatura) {
			mensagem = "Altura da imagem superior a altura da assinatura";
		}
		if (largura > larguraImpressao) {
			mensagem = "Largura da imagem superior a largura de impressão";
		}
		return mensagem;
	}

	/**
	 * Shows a warning, then moves focus to the given field so the user can correct it.
	 */
	private void exibirMensagem(String mensagem, TTextField text) {
		Funcoes.mensagem(this, mensagem, Funcoes.MENSAGEM_AVISO);
		ScreenUtil.requisitarFoco(text);
	}

	private void selecionarFonte() {
		// The modal font dialog blocks in setVisible until it closes; the font and its name are
		// replaced only when it reports ok.
		DialogoFonte df = new DialogoFonte(this, "Configuração de fonte", true);
		df.setFonte(fonte);
        df.setVisible(true);
		if (df.ok()) {
        	fonte = df.getFonte();
        	textFonte.setText(fonte.getFontName());
        }
	}

	public DimensoesAssinaturaDigitalDTO getDimensoes() {
		// Empty fields become 0. A fresh DTO is built from the current form state, whether or not
		// Ok was pressed.
		int larguraAssinatura = Funcoes.textoVazio(textLarguraAssinatura) ? 0 : Integer.parseInt(textLarguraAssinatura.getText());
		int alturaImagem = Funcoes.textoVazio(textAlturaImagem) ? 0 : Integer.parseInt(textAlturaImagem.getText());
		int larguraImagem = Funcoes.textoVazio(textLarguraImagem) ? 0 : Integer.parseInt(textLarguraImagem.getText());
		return new DimensoesAssinaturaDigitalDTO.Builder()
				.alturaImagem(alturaImagem)
				.estenderImagem(checkEstenderImagem.isSelected())
				.exibirImagemAssinatura(checkExibirImagemAssinatura.isSelected())
				.fonte(fonte)
				.larguraAssinatura(larguraAssinatura)
				.larguraImagem(larguraImagem)
				.build();
	}

}
