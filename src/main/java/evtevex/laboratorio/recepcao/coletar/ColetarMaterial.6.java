package evtevex.laboratorio.recepcao.coletar;

import evtevex.comum.Acesso;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.componentes.ComponenteFactory;
import java.awt.event.ActionListener;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;

@SuppressWarnings("serial")
public class ColetarMaterial extends FrmPadrao implements ActionListener, ThreadFinalizadaListener {
	/**
	 * Field initializers run after the superclass constructor, so this wraps whatever tableNormal
	 * holds at that moment.
	 */
	protected final JScrollPane scrollNormal = new JScrollPane(tableNormal);

	protected final JMenu menuImprimir = new JMenu("Imprimir");
	protected final JMenuItem itemImprimirComprovante = ComponenteFactory.novoJMenuItem("Comprovante", this);
	protected final JMenuItem itemImprimirCapa = ComponenteFactory.novoJMenuItem("Capa", this);
	protected final JMenuItem itemImprimirRecibo = ComponenteFactory.novoJMenuItem("Recibo", this);
	protected final JMenuItem itemImprimirAnexo = ComponenteFactory.novoJMenuItem("Anexo", this);
	protected final JMenuItem itemImprimirEtqColeta = ComponenteFactory.novoJMenuItem("Etiqueta de coleta", this);
	protected final JMenuItem itemImprimirEtqTriagem = ComponenteFactory.novoJMenuItem("Etiqueta de triagem", this);
	protected final JMenuItem itemImprimirEtqColetaExame = ComponenteFactory
			.novoJMenuItem("Etiqueta de coleta (selecionada)", this);
	protected final JMenuItem itemImprimirEtqTriagemExame = ComponenteFactory
			.novoJMenuItem("Etiqueta de triagem (selecionada)", this);
	protected final JMenuItem itemImprimirAnexoCobranca = ComponenteFactory.novoJMenuItem("Anexo de cobrança", this);

	protected final JMenu itemTermoConsentimento = new JMenu("Termo de consentimento");

	/**
	 * Long.parseLong reads base 10, so the leading zero is dropped and this holds 200600109.
	 * Written as a bare literal, 0200600109 would be octal and would not compile because of the 9.
	 */
	protected long ACESSO_IMPRIMIR_COMPROVANTE = Long.parseLong("0200600109");
	protected long ACESSO_IMPRIMIR_ANEXO = Long.parseLong("0200600110");
	protected long ACESSO_IMPRIMIR_CAPA = Long.parseLong("0200600111");
	protected long ACESSO_IMPRIMIR_RECIBO = Long.parseLong("0200600112");
	protected long ACESSO_IMPRIMIR_ETQ_COLETA = Long.parseLong("0200600113");
	protected long ACESSO_IMPRIMIR_ETQ_TRIAGEM = Long.parseLong("0200600114");
	protected long ACESSO_IMPRIMIR_ETQ_COLETA_SELECIONADA = Long.parseLong("0200600115");
	protected long ACESSO_IMPRIMIR_ETQ_TRIAGEM_SELECIONADA = Long.parseLong("0200600116");
	protected long ACESSO_IMPRIMIR_ANEXO_COBRANCA = Long.parseLong("0200600118");

	/**
	 * Static, so it is shared by every instance, unlike the per-instance print codes above.
	 */
	protected static long ACESSO_TERMO_CONSENTIMENTO = Long.parseLong("0200600123");

	protected void controlaOpcoes() {
		// True when at least one print permission is granted. It reuses the same checks as the
		// items below, so the Imprimir menu is never shown with every item hidden.
		boolean aux = Acesso.getAcesso(ACESSO_IMPRIMIR_COMPROVANTE) || Acesso.getAcesso(ACESSO_IMPRIMIR_ANEXO)
				|| Acesso.getAcesso(ACESSO_IMPRIMIR_CAPA) || Acesso.getAcesso(ACESSO_IMPRIMIR_RECIBO)
				|| Acesso.getAcesso(ACESSO_IMPRIMIR_ETQ_COLETA) || Acesso.getAcesso(ACESSO_IMPRIMIR_ETQ_TRIAGEM)
				|| Acesso.getAcesso(ACESSO_IMPRIMIR_ETQ_COLETA_SELECIONADA)
				|| Acesso.getAcesso(ACESSO_IMPRIMIR_ETQ_TRIAGEM_SELECIONADA)
				|| Acesso.getAcesso(ACESSO_IMPRIMIR_ANEXO_COBRANCA);

		itemImprimirComprovante.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_COMPROVANTE));
		itemImprimirAnexo.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_ANEXO));
		itemImprimirCapa.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_CAPA));
		itemImprimirRecibo.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_RECIBO));
		itemImprimirEtqColeta.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_ETQ_COLETA));
		itemImprimirEtqTriagem.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_ETQ_TRIAGEM));
		itemImprimirEtqColetaExame.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_ETQ_COLETA_SELECIONADA));
		itemImprimirEtqTriagemExame.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_ETQ_TRIAGEM_SELECIONADA));
		itemImprimirAnexoCobranca.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_ANEXO_COBRANCA));

		// The consent-term menu has its own permission and is left out of the check above.
		itemTermoConsentimento.setVisible(Acesso.getAcesso(ACESSO_TERMO_CONSENTIMENTO));

		menuImprimir.setVisible(aux);
	}

	protected void cancelar() {
		piscarObs(false, null);
		limpaCampos();
		// Focus moves last, after the fields are cleared.
		scrollNormal.grabFocus();
	}

}
