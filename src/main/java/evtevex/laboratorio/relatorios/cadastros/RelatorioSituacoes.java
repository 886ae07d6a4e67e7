/*
 * Builds a report window that lists the situations registered for the current branch, with each
 * one's inactive flag. The constructor wires the window as its own print listener, adds an order
 * combo, and sets the access code, configurator code and column list. imprimirPressionado selects
 * the situations with their branch, city and district data, fills a grid model with one cell per
 * name in campos, then fetches the layout XML stored under getModuloAcesso and opens a Gerador
 * preview in panelCentro. habilitaBotaoImprimir(true) is called when no rows are found, when no
 * layout is found, on an exception, or when the preview is closed.
 */
package evtevex.laboratorio.relatorios.cadastros;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * Classe de impressão de situações.
 *
 */
public class RelatorioSituacoes extends FrmRelPadrao implements ImprimirRelatorioListener {

	/**
	 * Used both as the combo key and as the variable name passed to the layout.
	 */
	private final String FILTRO_ORDEM = "ordemRelatorio";

	/**
	 * A selection equal to ordem[1] sorts by sit_descricao; anything else sorts by sit_codigo.
	 */
	private final String[] ordem = { "Código", "Descrição" };

	/**
	 * Column-configurator code; it shares all but the last digit with getModuloAcesso.
	 */
	private final long ACESSO_CONFIGURAR = Long.parseLong("0811900201");
	
	/**
	 * Order and spelling must match the SQL aliases, since each cell is fetched with
	 * rs.getObject(campos[i]).
	 */
	protected static final String[] campos = ArraysUtil.concatenar(
			Constantes.CAMPOS_FILIAL,
			new String[] { 
					"codigoSituacao",
					"descricaoSituacao",
					"inativoSituacao"
	});

	public RelatorioSituacoes() {

		// Nome identificador para o Controlador de Relatórios e Mensagens
		// do usuário
		setName("RelatorioSituacoes");

		montaBarraDescricao("Relatório de situações",
				"Listagem das situações cadastradas", "relatorios/rel_situacao.jpg");
		// adicionando Listeners
		this.adicionaRelatorioListener(this);
		
		// Default index 0 starts the combo on "Código".
		adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
		
		// habilitando visual configuratório de colunas
		setModuloConfigurar( ACESSO_CONFIGURAR );
		// Definindo o módulo de acesso para este relatório
		setModuloAcesso(this.getModuloAcesso());
		// definindo o conjunto dos campos do Relatório
		setCamposConfigurador(campos);
	}

	@Override
	public void imprimirPressionado() {
		// The wait cursor is cleared only after the try/catch, covering both outcomes.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			Statement st = Conexao.getStatement();
			StringBuilder buf = new StringBuilder();
			// The aliases here and on the next line are the names the grid loop reads, so a
			// renamed alias must also change in campos.
			buf.append("select a.sit_codigo as codigoSituacao, a.sit_descricao as descricaoSituacao, a.sit_inativo as inativoSituacao, ");
			buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
			buf.append("from situacao a ");
			// Left joins keep situations whose branch, city or district row is missing, with null
			// in those columns.
			buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
			buf.append("where a.fil_codigo = ");
			buf.append(Variaveis.filialPadrao);
			buf.append(" order by ");
			if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1]))
				buf.append("a.sit_descricao");
			else
				buf.append("a.sit_codigo");
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			// An empty result shows a warning instead of building a model.
			if (rs.next()) {
				// Monta um Modelo de Grade dos dados da Pesquisa
				ModeloGridTable modelo = new ModeloGridTable(campos);
				do {
					// Instâncias os objetos para correpondentes aos campos e
					// adiciona o objeto ao Modelo de Grade.
					Object[] o = new Object[campos.length];
					for (int i = 0; i < campos.length; i++) {
						// Cell i follows the position of its name in campos, not the SELECT order.
						o[i] = rs.getObject(campos[i]);
					}
					modelo.addLine(o);
				} while (rs.next());

				// Executar o Gerador de Relatório
				buf.delete(0, buf.length());
				buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
				buf.append(getModuloAcesso());
				// Reuses st; the situation rows are already in modelo, so closing their ResultSet
				// loses nothing.
				rs = Conexao.executeQuery(st, buf.toString());
				if (rs.next()) {
					Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
					gerador.setPai(panelCentro);
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(0.5f);
					// Clearing and repainting panelCentro removes the preview before printing is
					// allowed again.
					gerador.setAcaoFechar(new Runnable() {
						@Override
						public void run() {
							panelCentro.removeAll();
							panelCentro.repaint();
							habilitaBotaoImprimir(true);
						}
					});
					Map<String, Object> var = new HashMap<>();
					// Lets the layout show the chosen order label, for example "Descrição".
					var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
					gerador.executar(rs.getString("rel_xml"), modelo, var);
					panelCentro.revalidate();
				} else {
					// A missing layout row ends the run with no preview and no message.
					habilitaBotaoImprimir(true);
				}

			} else {
				Funcoes.mensagem(this, "Não há dados para imprimir.",
						Funcoes.MENSAGEM_AVISO);
				// liberação do botão em caso de não haver registros
				// para o processamento
				habilitaBotaoImprimir(true);
			}
			rs.close();
			Conexao.fecharStatement(st);
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
			habilitaBotaoImprimir(true);
		}
		setCursor(Cursor.getDefaultCursor());
	}
	
	/**
	 * Also the rel_codigo key of this report's layout row.
	 */
	public static long getModuloAcesso() {
		return Long.parseLong("0811900200");
	}
	

}
