/*
 * Builds a report window that lists the exam price tables of the current branch, with each table's
 * CH value and currency. The constructor registers the window as its print listener, adds the
 * order combo and sets the access, configurator and column settings. On print, imprimirPressionado
 * selects the price tables with branch, city and district data, copies every row into a grid model
 * by the alias names in campos, then reads the layout XML keyed by getModuloAcesso and passes the
 * model plus the chosen order to Gerador for an in-window preview. After an exception or an empty
 * result, the print button is enabled again straight away; a shown preview enables it again only
 * when it is closed.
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
 * Classe de impressão de tabelas de preços.
 *
 */
public class RelatorioTabelaPrecos extends FrmRelPadrao implements ImprimirRelatorioListener {
	
/**
 * Access code of this report, also used as the layout key in relatoriosistema; the constructor
 * calls it through this.
 */
public static long getModuloAcesso() {
		
		return Long.parseLong("0811700200");
	}
	

	private final String FILTRO_ORDEM = "ordemRelatorio";

	private final String[] ordem = { "Código", "Descrição" };
	
	/**
	 * Column-configurator code; it differs from getModuloAcesso only in its final digit.
	 */
	private final long ACESSO_CONFIGURAR = Long.parseLong("0811700201");

	/**
	 * Branch names followed by the four price-table aliases; each name must exist in the SELECT or
	 * getObject fails and the error is shown.
	 */
	protected static final String[] campos = ArraysUtil.concatenar(
			Constantes.CAMPOS_FILIAL,
			new String[] { 
					"codigoTabela",
					"descricaoTabela",
					"valorCHTabela",
					"moedaTabela"
			});

	public RelatorioTabelaPrecos() {
		
		
		// Nome identificador para o Controlador de Relatórios e Mensagens
		// do usuário
		setName("RelatorioTabelaPrecos");

		montaBarraDescricao("Relatório de tabelas de preço",
				"Listagem das tabelas de preço cadastradas", "relatorios/rel_tab_preco.jpg");
		this.adicionaRelatorioListener(this);
		
		// Starts with "Código" selected, so the default sort is by tpe_codigo.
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
		// The cursor reset comes after the catch, so it runs whether or not the query fails.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			Statement st = Conexao.getStatement();
			StringBuilder buf = new StringBuilder();
			buf.append("select a.tpe_codigo as codigoTabela, a.tpe_descricao as descricaoTabela, ");
			// valorCHTabela and moedaTabela are read as whatever object type the driver returns
			// for these columns.
			buf.append(" a.tpe_valorch as valorCHTabela, a.tpe_moeda as moedaTabela, ");
			buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
			buf.append("from tabelaprecoexames a ");
			// Left joins mean a table with no matching branch still prints, with null branch
			// fields.
			buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
			buf.append("where a.fil_codigo = ");
			buf.append(Variaveis.filialPadrao);
			buf.append(" order by ");
			// Only the exact label "Descrição" switches the sort to tpe_descricao.
			if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1]))
				buf.append("a.tpe_descricao");
			else
				buf.append("a.tpe_codigo");
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			// An empty result skips model building and shows the "Não há dados" warning.
			if (rs.next()) {
				// Monta um Modelo de Grade dos dados da Pesquisa
				ModeloGridTable modelo = new ModeloGridTable(campos);
				// do-while because the emptiness check already moved the cursor onto the first
				// row.
				do {
					// Instâncias os objetos para correpondentes aos campos e
					// adiciona o objeto ao Modelo de Grade.
					Object[] o = new Object[campos.length];
					for (int i = 0; i < campos.length; i++) {
						o[i] = rs.getObject(campos[i]);
					}
					modelo.addLine(o);
				} while (rs.next());

				// Executar o Gerador de Relatório
				buf.delete(0, buf.length());
				buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
				buf.append(getModuloAcesso());
				// The same Statement runs the layout lookup, which closes the earlier ResultSet
				// under JDBC after it has been copied.
				rs = Conexao.executeQuery(st, buf.toString());
				if (rs.next()) {
					Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
					gerador.setPai(panelCentro);
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(0.5f);
					// Closing the preview empties panelCentro and re-enables printing.
					gerador.setAcaoFechar(new Runnable() {
						@Override
						public void run() {
							panelCentro.removeAll();
							panelCentro.repaint();
							habilitaBotaoImprimir(true);
						}
					});
					Map<String, Object> var = new HashMap<>();
					// The layout receives the order label under the same key as the combo.
					var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
					gerador.executar(rs.getString("rel_xml"), modelo, var);
					panelCentro.revalidate();
				} else {
					// With no layout row nothing is shown; the button is simply enabled again.
					habilitaBotaoImprimir(true);
				}

			} else {
				Funcoes.mensagem(this, "Não há dados para imprimir.",
						Funcoes.MENSAGEM_AVISO);
				// liberação do botão em caso de não haver registros
				// para o processamento
				habilitaBotaoImprimir(true);
			}
			// Closes whichever ResultSet rs last held, then the Statement.
			rs.close();
			Conexao.fecharStatement(st);
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
			habilitaBotaoImprimir(true);
		}
		setCursor(Cursor.getDefaultCursor());
	}

}
