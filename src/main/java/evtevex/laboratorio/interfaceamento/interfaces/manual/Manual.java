/*
 * Supplies the tabs and behaviour flags for an equipment entry that sends to no device. Its
 * settings come from the first entry of Variaveis.equipamentos through InterfaceConfiguracao. Some
 * are read in the constructor and the rest the first time getAbaNaoEnviados runs. The not-sent and
 * pending tabs are built lazily, cached in inherited fields and given those flags; when rack
 * sending is on, each gets a Rack column bound to rack_position.
 */
package evtevex.laboratorio.interfaceamento.interfaces.manual;

import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * Equipamento gen&eacute;rico. N&atilde;o transmite para nenhum equipamento.
 */
public class Manual extends AbstractInterfaceamento {

	// liga ou desliga o rack
	private boolean envioPorRack = false;

	// liga ou desliga a impressao do mapa
	private boolean imprimirMapa = false;

	private boolean imprimirEtiquetaColeta = false;

	private boolean imprimirEtiquetaColetaAutomatica = false;

	private boolean digitarDadosBrutos = false;

	private boolean ativarContadorCelula = false;

	@Override
	public PanelAbaAbstrata getAbaNaoEnviados() {
		if (examesNaoEnviados == null) {
			// Index 0 is read without a check, so at least one equipment must be configured or get
			// throws.
			ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
			// carrega a configuracao do equipamento
			InterfaceConfiguracao configuracao = new InterfaceConfiguracao();
			configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
			// envioPorRack, imprimirMapa and imprimirEtiquetaColeta are only loaded here;
			// getAbaPendentes passes them on, so until this method has run they keep their false
			// defaults.
			envioPorRack = configuracao.isEnvioPorRack();
			imprimirMapa = configuracao.isImprimirMapa();
			imprimirEtiquetaColeta = configuracao.isImprimirEtiquetaColeta();
			imprimirEtiquetaColetaAutomatica = configuracao.isImprimirEtiquetaColetaAutomatica();
			digitarDadosBrutos = configuracao.isDigitarDadosBrutos();

			examesNaoEnviados = new AbaNaoEnviados(parent, this, envioPorRack, imprimirEtiquetaColetaAutomatica);

			if (envioPorRack) {
				// coloca coluna Rack logo apos a coluna Exame
				int index = examesNaoEnviados.getColIndice("Exame");
				// The pre-increment gives the new column index+1; e.g. with Exame at column 2,
				// Rack becomes column 3, and forceColSize then fixes that column at 70.
				examesNaoEnviados.addColVisivel(++index, "Rack", "rack_position", false);
				examesNaoEnviados.forceColSize(index, 70);

			}
		}

		return examesNaoEnviados;
	}

	@Override
	public PanelAbaAbstrata getAbaPendentes() {
		if (examesPendentes == null) {
			// Built once and cached; the flags it receives are whatever the constructor and
			// getAbaNaoEnviados have loaded by this time.
			examesPendentes = new AbaPendente(parent, this, envioPorRack, imprimirMapa, imprimirEtiquetaColeta, digitarDadosBrutos);
		}

		if (envioPorRack) {
			int index = examesPendentes.getColIndice("Exame");
			examesPendentes.addColVisivel(++index, "Rack", "rack_position", false);
			examesPendentes.forceColSize(index, 70);
		}

		return examesPendentes;
	}

	@Override
	public PanelAbaAbstrata getAbaProntos() {
		if (examesProntos == null) {
			examesProntos = new AbaDefaultProntos(parent, this);
		}

		return examesProntos;
	}

	@Override
	public AbaExcecoes getAbaExcecoes() {
		// A new AbaExcecoes is built on each call, unlike the other tabs, which are cached.
		return new AbaExcecoes(parent, this);
	}

	public ImageIcon getLogoEquipamento() {
		return null;
	}

	@Override
	public String getName() {
		return "Equipamento Manual";
	}

	@Override
	public boolean isAutoEnvio() {
		return true;
	}

	@Override
	public boolean isContadorEnvio() {
		return false;
	}

	@Override
	public boolean isContadorCelula() {
		return ativarContadorCelula;
	}

	@Override
	public boolean isPesquisaExamesComExcecao() {
		return false;
	}

	/**
	 * Only the raw-data and cell-counter settings of the first equipment are read here; the others
	 * wait for getAbaNaoEnviados.
	 */
	public Manual(JFrame parent) {
		super(parent);

		ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
		InterfaceConfiguracao configuracao = new InterfaceConfiguracao();
		configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
		digitarDadosBrutos = configuracao.isDigitarDadosBrutos();
		ativarContadorCelula = configuracao.isAtivarContadorCelulas();
	}

	/**
	 * Indica se executa o importador automaticamente
	 */
	@Override
	public boolean isAutoImportador() {
		return true;
	}

	@Override
	public boolean digitarDadosBrutos() {
		return digitarDadosBrutos;
	}
}
