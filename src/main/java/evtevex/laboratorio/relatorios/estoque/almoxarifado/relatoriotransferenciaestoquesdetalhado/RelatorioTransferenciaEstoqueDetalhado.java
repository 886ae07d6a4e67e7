/*
 * Builds the screen for a detailed report of stock transfers between stock cells, broken down by
 * material lot. The constructor registers this object as the print listener and creates the lookup
 * and date filters. When print is pressed, imprimirPressionado copies the user's choices into the
 * service, checks that a layout and data exist, and then gerarRelatorio shows a preview inside
 * panelCentro. The print button is re-enabled on each early exit, on error, and when the preview
 * is closed, so the user can run the report again.
 */
package evtevex.laboratorio.relatorios.estoque.almoxarifado.relatoriotransferenciaestoquesdetalhado;

import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.relatorio.Gerador;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class RelatorioTransferenciaEstoqueDetalhado extends FrmRelPadrao implements ImprimirRelatorioListener {

	private static final String RELATORIO_ICONE = "relatorios/rel_transf_estoque_detalhado.jpg";
	private static final String RELATORIO_DESCRITIVO = "Listagem de transferência entre estoques detalhado por lotes do material";
	private static final String RELATORIO_TITULO = "Relatório de Transferência entre estoques detalhado";

	private static final String FILTRO_FILIAL = "filtroFilial";
	private static final String FILTRO_CELULA_ORIGEM = "filtroCelulaOrigem";
	private static final String FILTRO_CELULA_DESTINO = "filtroCelulaDestino";
	private static final String FILTRO_MATERIAL = "filtroMaterial";
	private static final String FILTRO_TIPO_MATERIAL = "filtroTipoMaterial";
	private static final String FILTRO_DATA_INICIAL = "filtroDataInicial";
	private static final String FILTRO_DATA_FINAL = "filtroDataFinal";

	/**
	 * Parsed from text, so the leading zero is dropped and the value is 801001800. The same code
	 * serves both as the access module and as the key used to fetch the stored layout.
	 */
	private static final long MODULO_ACESSO_CODIGO = Long.parseLong("0801001800");
	private static final long MODULO_CONFIGURAR_CODIGO = Long.parseLong("0801001801");

	private final RelatorioTransferenciaEstoqueDetalhadoService service;

	public RelatorioTransferenciaEstoqueDetalhado() {
		this.service = new RelatorioTransferenciaEstoqueDetalhadoService();
		this.montaBarraDescricao(RELATORIO_TITULO, RELATORIO_DESCRITIVO, RELATORIO_ICONE);

		this.adicionaRelatorioListener(this);
		this.adicionarFiltros();
		this.adicionarFiltrosPorData();
		this.setModuloConfigurar(getModuloConfigurar());
		this.setModuloAcesso(getModuloAcesso());
		this.setCamposConfigurador(service.getCampos());
	}

	private void adicionarFiltros() {
		// The filial lookup lists every row of filiais_postocoleta. The cell, material and
		// material-type lookups below list only rows of Variaveis.filialPadrao, as read when the
		// screen is built.
		this.adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[]{"fil_codigo", "fil_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
		this.adicionaItemFiltro(FILTRO_CELULA_ORIGEM, "Célula Origem", "celulaestoque", " fil_codigo = " + Variaveis.filialPadrao, 1, new String[] {"cel_codigo","cel_descricao","cel_inativa","cel_padrao"}, new String[] {"Código","Descrição","Inativa","Padrão"}, new int[] {60,0,60,60});
		this.adicionaItemFiltro(FILTRO_CELULA_DESTINO, "Célula Destino", "celulaestoque", " fil_codigo = " + Variaveis.filialPadrao, 1, new String[] {"cel_codigo","cel_descricao","cel_inativa","cel_padrao"}, new String[] {"Código","Descrição","Inativa","Padrão"}, new int[] {60,0,60,60});
		this.adicionaItemFiltro(FILTRO_MATERIAL, "Material", "material", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"mat_codigo", "mat_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
		this.adicionaItemFiltro(FILTRO_TIPO_MATERIAL, "Tipo Material", "tipomaterial", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"tpm_codigo", "tpm_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
	}

	private void adicionarFiltrosPorData() {
		this.adicionaFiltroData(FILTRO_DATA_INICIAL, "Data Inicial:");
		this.adicionaFiltroData(FILTRO_DATA_FINAL, "Data Final:");
	}

	@Override
	public void imprimirPressionado() {
		try {
			definirFiltrosSelecionadosPeloUsuario();
			// The filters are copied before the service is asked for anything. An empty layout
			// stops here, before the wait cursor is set, so skipping the cursor reset at the end
			// leaves nothing to restore.
			if (Funcoes.textoVazio(service.getLayoutRelatorio(MODULO_ACESSO_CODIGO))) {
				Funcoes.mensagem(null, "Modelo não localizado ou não definido.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
				return;
			}

			if (!service.modeloPreenchido()) {
				Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
				return;
			}

			// The wait cursor is set only after both checks pass. It is reset after the try
			// whether gerarRelatorio succeeds or throws, because the catch does not return.
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			gerarRelatorio();
		} catch(Exception ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
			habilitaBotaoImprimir(true);
		}

		setCursor(Cursor.getDefaultCursor());
	}

	private void definirFiltrosSelecionadosPeloUsuario() {
		service.setCelulasDestinoSelecionadas( getSelecionadosFiltro(FILTRO_CELULA_DESTINO, 0) );
		service.setCelulasOrigemSelecionadas( getSelecionadosFiltro(FILTRO_CELULA_ORIGEM, 0) );
		service.setDataFinalInformada( getFiltroData(FILTRO_DATA_FINAL) );
		service.setDataInicialInformada( getFiltroData(FILTRO_DATA_INICIAL) );
		service.setFiliaisSelecionadas( getSelecionadosFiltro(FILTRO_FILIAL, 0) );
		service.setMateriaisSelecionados( getSelecionadosFiltro(FILTRO_MATERIAL, 0) );
		service.setTiposMateriaisSelecionados( getSelecionadosFiltro(FILTRO_TIPO_MATERIAL, 0) );
	}

	private void gerarRelatorio() throws SQLException {
		// The preview is embedded in panelCentro at half zoom, and the printer name comes from the
		// local parameter impressoraRelatorio.
		Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
		gerador.setPai(panelCentro);
		gerador.setPreVisualizar(true);
		gerador.setZoomPreVisualizar(0.5f);
		// Closing the preview empties the panel and re-enables printing; this is how the button
		// comes back after a successful run.
		gerador.setAcaoFechar(new Runnable() {
			public void run() {
				panelCentro.removeAll();
				panelCentro.repaint();
				habilitaBotaoImprimir(true);
			}
		});

		// The layout is fetched again here instead of reusing the value checked in
		// imprimirPressionado.
		gerador.executar(service.getLayoutRelatorio(MODULO_ACESSO_CODIGO), service.getModelo(), adicionarVariaveisAoRelatorio());
		panelCentro.revalidate();
	}

	/**
	 * Report variables use the same keys as the screen filters. Lookup selections become
	 * comma-joined text, and dates are passed as the text the service returns.
	 */
	private Map<String, Object> adicionarVariaveisAoRelatorio() {
		Map<String, Object> variaveis = new HashMap<String, Object>();
		variaveis.put(FILTRO_FILIAL, getValoresSelecionados( service.getFiliaisSelecionadas() ));
		variaveis.put(FILTRO_CELULA_ORIGEM, getValoresSelecionados( service.getCelulasOrigemSelecionadas() ));
		variaveis.put(FILTRO_CELULA_DESTINO, getValoresSelecionados( service.getCelulasDestinoSelecionadas() ) );
		variaveis.put(FILTRO_MATERIAL, getValoresSelecionados( service.getMateriaisSelecionados() ) );
		variaveis.put(FILTRO_TIPO_MATERIAL, getValoresSelecionados( service.getTiposMateriaisSelecionados() ) );
		variaveis.put(FILTRO_DATA_FINAL, service.getDataFinalInformada());
		variaveis.put(FILTRO_DATA_INICIAL, service.getDataInicialInformada());
		return variaveis;
	}

	/**
	 * Joins with a bare comma, so {"1","4"} gives "1,4". Null or empty yields an empty string, so
	 * the report receives a blank instead of a missing value.
	 */
	private String getValoresSelecionados(String[] selecionados) {
		StringBuilder sb = new StringBuilder();
		if(selecionados != null && selecionados.length > 0) {
			for(int i = 0; i < selecionados.length; i++) {
				sb.append(selecionados[i]);
				if(i < selecionados.length - 1) {
					sb.append(",");
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Static so the module codes can be read without building the screen.
	 */
	public static long getModuloAcesso() {
		return MODULO_ACESSO_CODIGO;
	}

	public static long getModuloConfigurar() {
		return MODULO_CONFIGURAR_CODIGO;
	}
}
