package evtevex.laboratorio.configurador.pagina;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Classe DialogoInserirNovaPagina.
 * Diálogo para obter a posição de inserção de uma nova página.
 */
public class DialogoInserirNovaPagina extends AbstractDialogoOKCancelar {

	/** Checkbox usados para definir a nova posição do objeto dentro do laudo **/
	private JCheckBox checkAntes;
	private JCheckBox checkDepois;
	private JCheckBox checkFinal;

	/**
	 * These are the values returned by getNovoTipoPosicao.
	 */
	public static final int ADICIONAR_ANTES = 0;
	public static final int ADICIONAR_DEPOIS = 1;
	public static final int ADICIONAR_NO_FINAL = 2;

	/**
	 * Cria o diálogo conforme o tipo do pai; retorna null se não for JDialog nem JFrame.
	 */
	public static DialogoInserirNovaPagina novaInstancia(Object owner) {
		if (owner instanceof JDialog) {
			return new DialogoInserirNovaPagina((JDialog) owner, "Inserção de Nova Página");
		} else if (owner instanceof JFrame) {
			return new DialogoInserirNovaPagina((JFrame) owner, "Inserção de Nova Página");
		}
		return null;
	}

	/**
	 * Construtor semelhante ao original porem com tamanho para o dialogo já definidos.
	 * @see evtevex.comum.padroes.AbstractDialogoOKCancelar#AbstractDialogoOKCancelar(javax.swing.JFrame, java.lang.String)
	 */
	public DialogoInserirNovaPagina(JFrame pai, String titulo) {
		super(pai, titulo);
		montaTela();
	}

	/**
	 * Construtor semelhante ao original porem com tamanho para o dialogo já definidos.
	 * @see evtevex.comum.padroes.AbstractDialogoOKCancelar#AbstractDialogoOKCancelar(javax.swing.JDialog, java.lang.String)
	 */
	public DialogoInserirNovaPagina(JDialog pai, String titulo) {
		super(pai, titulo);
		montaTela();
	}

	/**
	 * Define tamanho e comportamento do diálogo e monta as opções de posição.
	 */
	private void montaTela() {
		// The dialog has a fixed size, cannot be resized, and is centred on its owner.
		setSize(new Dimension(360, 175));
		setResizable(false);
		setLocationRelativeTo(getParent());
		// The default close action is switched off, so the window's close button does not dispose
		// the dialog on its own.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		// The group keeps the three boxes mutually exclusive. Antes starts selected, so exactly
		// one box is always on.
		ButtonGroup buttonGroup = new ButtonGroup();
		checkAntes = ComponenteFactory.novoJCheckBox("Antes da página atual", 'A');
		checkDepois = ComponenteFactory.novoJCheckBox("Depois da página atual", 'D');
		checkFinal = ComponenteFactory.novoJCheckBox("Ao final do Laudo", 'F');
		checkAntes.setSelected(true);

		buttonGroup.add(checkAntes);
		buttonGroup.add(checkDepois);
		buttonGroup.add(checkFinal);

		new ComponenteFactory();
		JLabel labelMensagem = ComponenteFactory.novoJLabel("Selecione a posição onde a Nova Página será inserida:",new Dimension(50, 20));
		
		
		JButton botaoOk = getBotaoOK();
		JButton botaoCancelar = getBotaoCancelar();
		JPanel painelCentral = getPanelCentral();
		JPanel painelBotoes = getPanelBotoesDireita();
		
		painelCentral.setLayout(new BoxLayout(painelCentral, BoxLayout.Y_AXIS));

		painelCentral.add(labelMensagem);
		painelCentral.add(Box.createRigidArea(new Dimension(5, 10)));
		painelCentral.add(checkAntes);
		painelCentral.add(checkDepois);
		painelCentral.add(checkFinal);

		painelBotoes.add(botaoOk);
		painelBotoes.add(botaoCancelar);
	}

	/**
	 * Método para recuperar o tipo de posicionamento selecionado pelo usuário
	 * para inserir nova página
	 */
	public int getNovoTipoPosicao() {
		if (checkAntes.isSelected()) {
			return ADICIONAR_ANTES;
		} else if (checkDepois.isSelected()) {
			return ADICIONAR_DEPOIS;
		} else {
			// This branch is reached when checkFinal is the selected box.
			return ADICIONAR_NO_FINAL;
		}
	}
}
