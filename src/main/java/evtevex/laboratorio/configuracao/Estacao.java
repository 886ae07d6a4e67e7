package evtevex.laboratorio.configuracao;

import evtevex.comum.ParametrosLocais;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.util.Funcoes;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Configuração da estação local: as impressoras desta estação, gravadas nos parâmetros locais.
 */
public class Estacao extends FrmPadrao implements ActionListener {

	/**
	 * Tamanho máximo do nome das impressoras ("tamanhoNomeImpressoras" dos parâmetros locais); 0
	 * quando não configurado, sem corte.
	 */
	public static final int TAMANHO_IMPRESSORA = Funcoes.isNumeric(ParametrosLocais.getParametro("tamanhoNomeImpressoras")) ? Integer.parseInt(ParametrosLocais.getParametro("tamanhoNomeImpressoras")) : 0;

	private Impressoras impressoras = new Impressoras(false);
	private JButton botaoSalvar = new JButton("Salvar");
	private JButton botaoFechar = new JButton("Fechar");

	public Estacao() {
		super();
		setLayout(new BorderLayout());
		JPanel painelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		botaoSalvar.setMnemonic('S');
		botaoFechar.setMnemonic('F');
		botaoSalvar.addActionListener(this);
		botaoFechar.addActionListener(this);
		painelBotoes.add(botaoSalvar);
		painelBotoes.add(botaoFechar);
		add(impressoras, BorderLayout.CENTER);
		add(painelBotoes, BorderLayout.SOUTH);
	}

	public static long getModuloAcesso() {
		return 500200000L;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == botaoSalvar) {
			// Em modo local a própria aba grava os parâmetros locais.
			impressoras.salvarParamentrosImpressora();
			JOptionPane.showMessageDialog(getTopLevelAncestor(), "Configurações da estação salvas.");
		} else if (e.getSource() == botaoFechar) {
			setVisible(false);
		}
	}
}
