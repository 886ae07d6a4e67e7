/*
 * Report screen that lists the non-conformity actions of the default branch, together with that
 * branch's address data. The constructor sets up the description bar, an order combo and the
 * column list. imprimirPressionado builds a SQL query ordered by the chosen combo entry and copies
 * each row into a grid by column alias. It then loads the template stored under this screen's
 * access code and opens a half-zoom preview. No rows gives a warning, no template just re-enables
 * printing, and any exception is shown through the error logger.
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

import javax.swing.JOptionPane;

/**
 * Relatório Básico (cadastral) de Acao NC 
 * 
 */
public class RelatorioAcaoNaoConformidade extends FrmRelPadrao implements ImprimirRelatorioListener{

	/**
	 * Parallel to camposBanco: the combo index i selects camposBanco[i] as the sort column.
	 */
	private final String[] ordem =  new String[]{
		"Código",
		"Descrição"
	};

	/**
	 * Picking "Descrição" (index 1) sorts on the description upper-cased and passed through
	 * to_ascii, not on the raw text.
	 */
	private final String[] camposBanco = new String[]{
		"a.anc_codigo",
		"to_ascii(upper(a.anc_descricao))"
	};	
	
	private final String FILTRO_ORDEM = "ordemRelatorio";
	
	/**
	 * Every name must equal a column alias in the query, because each row is read with
	 * rs.getObject(name).
	 */
	protected static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,
			new String []{ "codigoProcedencia","descricaoProcedencia", "solicitarDescricao" });

	
	public RelatorioAcaoNaoConformidade() {
		super();

		setName("RelatorioAcaoNaoConformidade");

		montaBarraDescricao("Relatório de Ação de Não Conformidade", "Listagem de Ação de não conformidade cadastradas", "relatorios/rel_acao_nao_conforme.jpg");
		adicionaRelatorioListener(this);

		adicionaFiltroCombo(FILTRO_ORDEM, "Ordem", ordem, 0);

		setModuloAcesso(getModuloAcesso());
		setModuloConfigurar(getModuloConfigurar());
		setCamposConfigurador( campos );

	} // fim RelatorioAcaoNaoConformidade

	public void imprimirPressionado() {
		// The wait cursor is reset after the try block, so it is restored on both the normal path
		// and the exception path.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		/*
		 * Consulta detalhada
		 */
		Statement st = Conexao.getStatement();
		StringBuilder buf = new StringBuilder();

		buf.append( "Select " );
		buf.append( "  a.anc_codigo as codigoProcedencia, " );
		buf.append( "  a.anc_descricao as descricaoProcedencia, " );
		buf.append( "  a.anc_solicitardescricao as solicitarDescricao, " );
		buf.append( "filial.fil_codigo as codigoFilial, "
						+ "filial.fil_descricao as descricaoFilial, "
						+ "filial.fil_cnpj as cnpjFilial, "
						+ "filial.fil_endereco as enderecoFilial, "
						+ "filial.fil_complemento as complementoFilial, "
						+ "filial.fil_cep as cepFilial, "
						+ "filial.fil_fone as foneFilial, "
						+ "filial.fil_fax as faxFilial, "
						+ "filial.fil_razaosocial as razaoSocialFilial, "
						+ "filial.fil_cnes as CNESFilial, "
						+ "cidadefilial.cid_codigo as codigoCidadeFilial, "
						+ "cidadefilial.cid_nome as descricaoCidadeFilial, "
						+ "cidadefilial.cid_uf as estadoCidadeFilial,"
						+ "bairrofilial.bai_codigo as codigoBairroFilial, "
						+ "bairrofilial.bai_descricao as descricaoBairroFilial ");
		buf.append( "from acaonaoconformidade a " );
		// Left joins keep actions whose branch, city or neighbourhood has no match. City and
		// neighbourhood are matched on the branch code as well as their own code.
		buf.append( "left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo "
						+ "left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo "
						+ "left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
		buf.append( "where a.fil_codigo = " );
		buf.append( Variaveis.filialPadrao );
		buf.append( " order by a.fil_codigo, " );
		// The combo index chooses the second sort key. The first key is always the branch code.
		buf.append( camposBanco[getFiltroComboIndice(FILTRO_ORDEM)] );
		try {
			ResultSet rs = Conexao.executeQuery(st,buf.toString());
			// The first row is consumed by this check, so a do-while is used to avoid skipping it.
			if (rs.next()) {
				ModeloGridTable modelo = new ModeloGridTable(campos);
				Object[] o;
				do {
					o = new Object[campos.length];
					for (int i = 0; i < campos.length; i++) {
						// The boolean column is shown as "Sim" or "Não" rather than as true or
						// false.
						if (campos[i].equals("solicitarDescricao")) {
							o[i] = (rs.getBoolean(campos[i]) ? "Sim" : "Não");
						} else {
							o[i] = rs.getObject(campos[i]);
						}
					}
					modelo.addLine(o);
				} while (rs.next());
				// The same statement runs the template query. The row loop has already finished,
				// so the first result set is no longer needed.
				buf.delete(0, buf.length());
				buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
				// The template row is found by this screen's access code.
				buf.append(getModuloAcesso());
				rs = Conexao.executeQuery(st, buf.toString());
				if (rs.next()) {
					// Se houver um template cria o visualizador de impressão
					Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
					gerador.setPai(panelCentro);
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(0.5f);
					gerador.setAcaoFechar(new Runnable() {
						public void run() {
							panelCentro.removeAll();
							panelCentro.repaint();
							habilitaBotaoImprimir(true);
						}
					});
					Map<String, Object> var = new HashMap<String, Object>();
					var.put("ordemRelatorio", getFiltroCombo("ordemRelatorio"));
					gerador.executar(rs.getString("rel_xml"), modelo, var);
					panelCentro.revalidate();
				} else {
					habilitaBotaoImprimir(true);
				}
			} else {
				Funcoes.mensagem(this, "Não há dados para imprimir.", JOptionPane.WARNING_MESSAGE);
				habilitaBotaoImprimir(true);
			}
			// The result set and statement are closed here only when no exception occurred.
			rs.close();
			Conexao.fecharStatement(st);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
			habilitaBotaoImprimir(true);
		}
		setCursor(Cursor.getDefaultCursor());

	} // fim imprimirPressionado

	/**
	 * The access code is parsed from a string on each call. It is also the key of the stored
	 * report template.
	 */
	public static long getModuloAcesso(){
		return Long.parseLong("0812500800");
	}
	
	public static Long getModuloConfigurar() {
		return Long.parseLong("0812500801");
	}
}
