/*
 * Prints the identification label for one estante. The estante is loaded together with its
 * geladeira prateleira, its geladeira and the branch address into a one-row ModeloGridTable whose
 * columns are Impressao.CAMPOS_IDENTIFICACAO_ESTANTE. Yes/no flags are turned into "Sim"/"Não",
 * and the composed identification comes from DescritorIdentificacaoEstante. The soroteca label
 * template of the system default layout is then printed through Gerador ("C") or ImpressaoTermica
 * ("T") on the printer named by the local parameter impressoraIdentificacaoEstante. The digit
 * widths of the identification are read once, when the class is loaded.
 */
package evtevex.laboratorio.util.impressao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.laboratorio.triagem.soroteca.util.DescritorIdentificacaoEstante;
import evtevex.relatorio.Gerador;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.impressao.termica.ImpressaoTermica;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ImprimirIdentificacaoEstante {

	/**
	 * Normalises a numeric code for SQL concatenation: the trimmed text goes through BigDecimal,
	 * so " 012 " becomes "12". Null returns null, and non-numeric text raises an SQLException.
	 */
	private static String numero(String valor) throws SQLException {
		if (valor == null) {
			return null;
		}
		try {
			return new BigDecimal(valor.trim()).toPlainString();
		} catch (NumberFormatException e) {
			throw new SQLException("Código inválido: " + valor);
		}
	}
		
	/**
	 * Set only in the static initializer and exposed through the getters. They keep the values
	 * DescritorIdentificacaoEstante reported when the class was loaded.
	 */
	private static int digitosEstanteFilial;
	private static int digitosEstanteGeladeira;
	private static int digitosEstanteCodigo;
	
	static {
		// Runs once per class load, so changes made later in DescritorIdentificacaoEstante are not
		// reflected in these fields.
		digitosEstanteFilial = DescritorIdentificacaoEstante.getDigitosFilial();
		digitosEstanteGeladeira = DescritorIdentificacaoEstante.getDigitosGeladeira();
		digitosEstanteCodigo = DescritorIdentificacaoEstante.getMaxDigitosEstante();
	}	
	
	/**
	 * @return Retorna a digitosEstanteFilial.
	 */
	public static int getDigitosEstanteFilial() {
		return digitosEstanteFilial;
	}
	
	/**
	 * @return Retorna a digitosEstanteGeladeira.
	 */
	public static int getDigitosEstanteGeladeira() {
		return digitosEstanteGeladeira;
	}
	
	/**
	 * @return Retorna a digitosEstanteCodigo.
	 */
	public static int getDigitosEstanteCodigo() {
		return digitosEstanteCodigo;
	}
	
	/**
	 * Returns quietly, printing nothing, when Conexao supplies no Statement.
	 */
	public static void imprimir(String filial, String estante) throws java.sql.SQLException {
		// conexao a ser utilizada
		Statement st = Conexao.getStatement();
		if (st == null) {
			return;
		}
		
		StringBuffer buf = new StringBuffer("");
		buf.append("select ");
		buf.append(" a.ett_codigo as codigoEstante, ");
		buf.append(" a.ett_linhas as linhasEstante, ");
		buf.append(" a.ett_colunas as colunasEstante, ");
		buf.append(" a.ett_identificador as identificadorEstante, ");
		buf.append(" a.ett_pacote as pacoteEstante, ");
		buf.append(" a.ett_reutilizar as reutilizarEstante, ");
		buf.append(" a.ett_datadescarte as dataDescarteEstante, ");
		buf.append(" gel.gel_codigo as codigoGeladeira, ");
		buf.append(" gel.gel_descricao as descricaoGeladeira, ");
		buf.append(" gel.set_codigo as codigoSetorGeladeira, ");
		buf.append(" gel.usr_codigo as codigoUsuarioCriacaoGeladeira, ");
		buf.append(" gel.gel_inativa as inativaGeladeira, ");
		buf.append(" gpa.gpa_codigo as codigoPrateleira, ");
		// The query selects a constant under the identificacaoEstante name so the column can be
		// read by name like the others. The loop below computes the printed value.
		buf.append(" '' as identificacaoEstante, ");
		buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,"
				+ "bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
		buf.append(" from estantes a ");
		// The prateleira and geladeira are inner joins. An estante whose prateleira or geladeira
		// is missing in the branch returns no row, so no label is printed and no message appears.
		buf.append(" join geladeirasprateleiras gpa on a.fil_codigo = gpa.fil_codigo and a.gel_codigo = gpa.gel_codigo and a.gpa_codigo = gpa.gpa_codigo ");
		buf.append(" join geladeiras gel on gpa.fil_codigo = gel.fil_codigo and gpa.gel_codigo = gel.gel_codigo ");
		buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo "); 
		buf.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo "); 
		buf.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo "); 
		buf.append(" where a.fil_codigo = ").append(numero(filial));
		buf.append("   and a.ett_codigo = ").append(numero(estante));

		ResultSet rs = Conexao.executeQuery(st, buf.toString());
		ModeloGridTable modeloDados = new ModeloGridTable(Impressao.CAMPOS_IDENTIFICACAO_ESTANTE);

		// Only the first row is used, since filial plus estante code identifies a single estante.
		if (rs.next()) {
			// An empty row is added first, and each column is then written into the last row index
			// with setValueAt.
			modeloDados.addLine(new Object[Impressao.CAMPOS_IDENTIFICACAO_ESTANTE.length]);
			for (int i = 0; i < Impressao.CAMPOS_IDENTIFICACAO_ESTANTE.length; i++) {
				// Null fields are written as empty text before any other branch is checked, so the
				// flag and identification branches only ever see non-null values.
				if (DBUtil.campoNull(rs.getString(Impressao.CAMPOS_IDENTIFICACAO_ESTANTE[i]))) {
					modeloDados.setValueAt("", modeloDados.getRowCount() - 1, i);
				} else if (Impressao.CAMPOS_IDENTIFICACAO_ESTANTE[i].equals("pacoteEstante")) {
					// pacote and reutilizar are read as booleans and printed as "Sim" or "Não".
					modeloDados.setValueAt(rs.getBoolean(Impressao.CAMPOS_IDENTIFICACAO_ESTANTE[i]) ? "Sim" : "Não", modeloDados.getRowCount() - 1, i);
				} else if (Impressao.CAMPOS_IDENTIFICACAO_ESTANTE[i].equals("reutilizarEstante")) {
					modeloDados.setValueAt(rs.getBoolean(Impressao.CAMPOS_IDENTIFICACAO_ESTANTE[i]) ? "Sim" : "Não", modeloDados.getRowCount() - 1, i);
				} else if (Impressao.CAMPOS_IDENTIFICACAO_ESTANTE[i].equals("identificacaoEstante")) {
					// The identification is assembled by DescritorIdentificacaoEstante from the
					// branch, geladeira and estante codes of the row.
					String auxFilial = rs.getString("codigoFilial");
					String auxGeladeira = rs.getString("codigoGeladeira");
					String auxEstante = rs.getString("codigoEstante");
					modeloDados.setValueAt(DescritorIdentificacaoEstante.getIdentificacao(auxFilial, auxGeladeira, auxEstante), modeloDados.getRowCount() - 1, i);
				} else {
					modeloDados.setValueAt(rs.getObject(Impressao.CAMPOS_IDENTIFICACAO_ESTANTE[i]), modeloDados.getRowCount() - 1, i);
				}

			}
			
			// layout padrao do sistema
			String codigoLayout = String.valueOf(ParametrosGerais.getLayCodigo());

			// recupera o layout
			buf.delete(0, buf.length());
			// Only the system default layout is consulted, because no convênio takes part in this
			// label. lay_etiquetasoroteca holds the template, and lay_tipoetiquetasoroteca holds
			// its type.
			buf.append(" select lay_etiquetasoroteca, lay_tipoetiquetasoroteca from layout ");
			buf.append("  where fil_codigo = ").append(numero(filial));
			buf.append("    and lay_codigo = ").append(codigoLayout);
			ResultSet rsLayout = Conexao.executeQuery(st, buf.toString());

			// verifica se o layout possui modelo de etiqueta definido
			if (rsLayout.next() && !Funcoes.textoVazio(rsLayout.getString("lay_etiquetasoroteca"))) {
				// "C" renders through the report Gerador, and "T" through the thermal printer. Any
				// other type prints nothing and shows no message.
				String tipo = rsLayout.getString("lay_tipoetiquetasoroteca");
				if (tipo.equalsIgnoreCase("C")){
					// cria o gerador de relatorios
					Gerador gerador = new Gerador(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
					// define em qual impressora deseja que a etiqueta seja impressa
					gerador.setImpressora(Impressao.comparaNomeImpressoraReduzido(ParametrosLocais.getParametro("impressoraIdentificacaoEstante")));
					// executa o objeto grafico como se fosse um relatorio
					gerador.executar(rsLayout.getString("lay_etiquetasoroteca"), modeloDados);		
				} else if (tipo.equalsIgnoreCase("T")){
					ImpressaoTermica termica = new ImpressaoTermica(Impressao.comparaNomeImpressoraReduzido(ParametrosLocais.getParametro("impressoraIdentificacaoEstante")),false);
					termica.setDados(modeloDados);
					termica.imprimir(rsLayout.getString("lay_etiquetasoroteca"));
				}
			} else {
				// Shown both when the layout row is missing and when its template is empty.
				Funcoes.mensagem(null, "Modelo não localizado ou não definido", Funcoes.MENSAGEM_ERRO);
			}

			rsLayout.close();
		}

		// Reached whether or not the estante was found, so the result set and the Statement are
		// closed on both paths.
		rs.close();

		st.close();
	}
}
