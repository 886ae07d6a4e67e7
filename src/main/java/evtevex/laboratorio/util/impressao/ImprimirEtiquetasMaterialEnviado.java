/*
 * Builds the label data for one material shipment and prints it. geraModeloDados runs a single
 * query that joins the shipment with its identified items, its origin and destination stock cells,
 * the patient, the convênio, the branch, and their cities and neighbourhoods. It copies each
 * result row into a ModeloGridTable whose columns are Impressao.CAMPOS_ETIQUETA_MATERIAL_ENVIADO.
 * imprimir then settles on a layout code, reads that layout's box-label template and type, and
 * hands the grid to the report Gerador for type "C" or to ImpressaoTermica for type "T". Every
 * query in imprimir goes through the same Statement.
 */
package evtevex.laboratorio.util.impressao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.relatorio.Gerador;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.impressao.termica.ImpressaoTermica;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ImprimirEtiquetasMaterialEnviado {

	/**
	 * Normalises a numeric code before it is concatenated into SQL: the trimmed text is parsed as
	 * a BigDecimal and returned in plain form, so " 007 " becomes "7" and "1E3" becomes "1000".
	 * Null passes through as null. Non-numeric text is raised as an SQLException, which lets
	 * callers see a bad code as a query failure.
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
	 * Produces one grid row per result row, in identification-code order. The grid is empty when
	 * the shipment does not exist for the branch.
	 */
	private static ModeloGridTable geraModeloDados(String filial, String codigoEnvio, Statement st) throws SQLException {
		ModeloGridTable modeloDados = new ModeloGridTable(Impressao.CAMPOS_ETIQUETA_MATERIAL_ENVIADO);

		StringBuilder buf = new StringBuilder();
				
		buf.append("select a.con_codigo as codigoConvenio, e.con_fantasia as fantasiaConvenio, e.con_razao as razaoSocialConvenio, ");
		buf.append("e.con_endereco as enderecoConvenio, e.con_numeroendereco as numeroEnderecoConvenio, e.con_tipologradouroendereco as tipoLogradouroConvenio, e.con_complemento as complementoConvenio, e.con_cep as cepConvenio, ");
		buf.append("e.con_fone as foneConvenio, e.con_email1 as email1Convenio, e.con_email2 as email2Convenio, e.con_site as siteConvenio, ");
		buf.append("a.pac_codigo as codigoPaciente, d.pac_nome as nomePaciente, d.pac_razaosocial as SocialPaciente, ");
		buf.append("d.pac_endereco as enderecoPaciente,d.pac_numeroendereco as numeroEnderecoPaciente, d.pac_numeroendereco as numeroEnderecoPaciente, d.pac_tipologradouroendereco as tipoLogradouroPaciente, d.pac_complemento as complementoPaciente, d.pac_cep as cepPaciente, ");
		buf.append("d.pac_fone as fonePaciente, d.pac_email as emailPaciente, d.pac_razaosocial as razaoSocialPaciente, ");
		buf.append("b.cel_codigo as codigoCelulaEstoqueOrigem, b.cel_descricao as descricaoCelulaEstoqueOrigem, ");
		buf.append("c.cel_codigo as codigoCelulaEstoqueDestino, c.cel_descricao as descricaoCelulaEstoqueDestino, ");		
		buf.append("cidconvenio.cid_codigo as codigoCidadeConvenio, cidconvenio.cid_nome as nomeCidadeConvenio, cidconvenio.cid_uf as ufCidadeConvenio, ");
		buf.append("cidpaciente.cid_codigo as codigoCidadePaciente, cidpaciente.cid_nome as nomeCidadePaciente, cidpaciente.cid_uf as ufCidadePaciente, ");
		buf.append("baiconvenio.bai_codigo as codigoBairroConvenio, baiconvenio.bai_descricao as descricaoBairroConvenio, ");
		buf.append("baipaciente.bai_codigo as codigoBairroPaciente, baipaciente.bai_descricao as descricaoBairroPaciente, ");
		buf.append("ma.mat_codigo as codigoMaterial, ma.mat_descricao as descricaoMaterial, ma.mat_marca as marcaMaterial, ma.mat_modelo as modeloMaterial, ");
		buf.append("ma.unm_codigo as codigoUnidadeMedida, u.unm_descricao as descricaoUnidadeMedida, ");
		buf.append("ma.tpm_codigo as codigoTipoMaterial, t.tpm_descricao as descricaoTipoMaterial, ");
		buf.append("ma.usr_codigo as codigoUsuarioResponsavelMaterial, usrmat.usr_nome as nomeUsuarioResponsavelMaterial, ");
		buf.append("mi.mid_codigo as codigoIdentificacaoMaterialEnviado, mi.mid_dataenvio as dataEnvioMaterialEnviado, ");
		buf.append("mi.usr_codenvio as codigoUsuarioMaterialEnviado, usr.usr_nome as nomeUsuarioEnvioMaterialEnviado, ");
		buf.append("a.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial,");
		buf.append("cidfilial.cid_codigo as codigoCidadeFilial, cidfilial.cid_nome as descricaoCidadeFilial, cidfilial.cid_uf as estadoCidadeFilial,");
		buf.append("baifilial.bai_codigo as codigoBairroFilial, baifilial.bai_descricao as descricaoBairroFilial ");
		buf.append("from materialenviado a ");
		// Identified items and their material are left-joined, so a shipment with no identified
		// items still yields a single row whose material and identification columns are null.
		buf.append("left join materialidentificado mi on a.fil_codigo = mi.fil_codigo and a.men_codigo = mi.men_codigo ");
		buf.append("left join material ma on mi.fil_codigo = ma.fil_codigo and mi.mat_codigo = ma.mat_codigo ");
		// The two stock-cell joins are inner joins. A shipment whose origin or destination cell is
		// not found in the same branch returns no rows, and nothing is printed.
		buf.append("join celulaestoque b on a.fil_codigo = b.fil_codigo and a.cel_codorigem = b.cel_codigo ");
		buf.append("join celulaestoque c on a.fil_codigo = c.fil_codigo and a.cel_coddestino = c.cel_codigo ");
		buf.append("left join paciente d on a.fil_codigo = d.fil_codigo and a.pac_codigo = d.pac_codigo ");
		buf.append("left join convenios e on a.fil_codigo = e.fil_codigo and a.con_codigo = e.con_codigo ");
		buf.append("left join unidademedida u on ma.fil_codigo = u.fil_codigo and ma.unm_codigo = u.unm_codigo ");
		buf.append("left join tipomaterial t on ma.fil_codigo = t.fil_codigo and ma.tpm_codigo = t.tpm_codigo ");
		buf.append("left join usuario usr on mi.usr_codenvio = usr.usr_codigo ");
		buf.append("left join usuario usrmat on ma.usr_codigo = usrmat.usr_codigo ");
		buf.append("left join cidades cidconvenio on a.fil_codigo = cidconvenio.fil_codigo and e.cid_codigo = cidconvenio.cid_codigo ");
		buf.append("left join cidades cidpaciente on a.fil_codigo = cidpaciente.fil_codigo and d.cid_codigo = cidpaciente.cid_codigo ");
		buf.append("left join bairro baiconvenio on a.fil_codigo = baiconvenio.fil_codigo and e.bai_codigo = baiconvenio.bai_codigo ");
		buf.append("left join bairro baipaciente on a.fil_codigo = baipaciente.fil_codigo and d.bai_codigo = baipaciente.bai_codigo ");
		buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
		buf.append("left join cidades cidfilial on filial.fil_codigo = cidfilial.fil_codigo and filial.cid_codigo = cidfilial.cid_codigo ");
		buf.append("left join bairro baifilial on filial.fil_codigo = baifilial.fil_codigo and filial.bai_codigo = baifilial.bai_codigo ");
		buf.append("where a.fil_codigo = ");
		buf.append(numero(filial));
		buf.append(" and a.men_codigo = ");
		buf.append(numero(codigoEnvio));
		// The label order follows this ordering by identification code.
		buf.append(" order by mi.mid_codigo ");
		
		ResultSet rs = Conexao.executeQuery(st, buf);

		// passa cada linha escolhida para uma linha da tabela
		while (rs.next()) {
			// cria variavel de apoio
			Object[] linha = new Object[Impressao.CAMPOS_ETIQUETA_MATERIAL_ENVIADO.length];
			// percorre os campos existentes no relatorio
			for (String campo : Impressao.CAMPOS_ETIQUETA_MATERIAL_ENVIADO) {
				// Columns are looked up by name in the grid, and only names the grid knows are
				// filled. The other slots of the row stay null.
				int pos = modeloDados.findColumn(campo);
				// verifica se eh uma coluna do relatorio
				if (pos > -1) {
					if (campo.equalsIgnoreCase("codigoIdentificacaoMaterialEnviado")){
						// The printed code joins three parts: the filial parameter as passed (not
						// the row's column), the destination cell and the identification code.
						// These are zero-filled by Funcoes.preencheZero to widths 2, 4 and 8,
						// giving 14 characters when every part fits its width.
						String codigo = Funcoes.preencheZero(filial,2) +  
										Funcoes.preencheZero(rs.getString("codigoCelulaEstoqueDestino"),4) + 
										Funcoes.preencheZero(rs.getString("codigoIdentificacaoMaterialEnviado"),8);
						linha[pos] = codigo;
					} else {
	                    if (campo.equalsIgnoreCase("tipoLogradouroConvenio") || campo.equalsIgnoreCase("tipoLogradouroPaciente")){
	                        // Both street-type columns hold a code, which Tipos converts into its
	                        // description before it reaches the label.
	                        linha[pos] = Tipos.tipoLogradouroDescricao(rs.getString(campo));
	                    } else {
	                        // All other fields go into the grid with the JDBC object type returned
	                        // by the driver.
	                        linha[pos] = rs.getObject(campo);
	                    }
					}
				}
			}
			// adiciona conteudo da linha
			modeloDados.addLine(linha);
		}

		return modeloDados;
	}

	/**
	 * codigoConvenio is used only to choose the layout. When the shipment yields no rows, the
	 * method does nothing: no layout is read and no message is shown.
	 */
	public static void imprimir(String filial, String codigoEnvio, String codigoConvenio) throws java.sql.SQLException {
		Statement st = Conexao.getStatement();
		
		// monta o modelo de dados com o material enviado
		ModeloGridTable modeloDados = geraModeloDados(filial, codigoEnvio, st);

		// verifica se existe algo a ser impresso
		if (modeloDados.getRowCount() > 0) {
			// Holds the convênio layout query. It is filled only when the branch/convênio
			// condition below holds.
			StringBuilder str = new StringBuilder();

			// layout padrao do sistema
			String codigoLayout = String.valueOf(ParametrosGerais.getLayCodigo());
			
			// The convênio layout is looked up when the default branch type is not "A" and the
			// convênio code is numeric; otherwise the system default from ParametrosGerais stays.
			if (!Variaveis.tipoFilialPadrao.equals("A") && Funcoes.isNumeric(codigoConvenio)) {
	            str.append("select lay_codigo from convenios where fil_codigo = "); 
	            str.append(numero(filial)); 
	            str.append(" and con_codigo = "); 
	            str.append(numero(codigoConvenio)); 
	            // recupera o layout do convenio
	            ResultSet res = st.executeQuery(str.toString()); 
	            // Without a matching convênio row, or when that row has a null lay_codigo, the
	            // system default layout stays in use.
	            if (res.next() && (res.getString("lay_codigo") != null)) { 
	                codigoLayout = res.getString("lay_codigo"); 
	            } 
			}

			// recupera o layout
			StringBuffer buf = new StringBuffer("");
			// lay_etiquetacaixa holds the label template, and lay_tipoetiquetacaixa selects how it
			// is printed. The layout is looked up within the same branch.
			buf.append("select lay_etiquetacaixa, lay_tipoetiquetacaixa from layout where fil_codigo = ");
			buf.append(numero(filial));
			buf.append(" and lay_codigo = ");
			buf.append(numero(codigoLayout));
			ResultSet rsLayout = st.executeQuery(buf.toString());

			// impressora configurada para etiquetas de material enviado
			String impressora = ParametrosLocais.getParametro("impressoraMaterialEnviado");

			// verifica se o layout possui modelo de etiqueta definido
			if (rsLayout.next() && !Funcoes.textoVazio(rsLayout.getString("lay_etiquetacaixa"))) {
				String tipo = rsLayout.getString("lay_tipoetiquetacaixa");
				// "C" renders the template as a report through Gerador, and "T" sends it to the
				// thermal printer. Any other type prints nothing and shows no message.
				if (tipo.equalsIgnoreCase("C")) {
					// cria o gerador de relatorios
					Gerador gerador = new Gerador(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
					// define em qual impressora deseja que a etiqueta seja impressa
					gerador.setImpressora(Impressao.comparaNomeImpressoraReduzido(impressora));
					// executa o objeto grafico como se fosse um relatorio
					gerador.executar(rsLayout.getString("lay_etiquetacaixa"), modeloDados);
				} else if (tipo.equalsIgnoreCase("T")) {
					ImpressaoTermica termica = new ImpressaoTermica(Impressao.comparaNomeImpressoraReduzido(impressora), false);
					termica.setDados(modeloDados);
					termica.imprimir(rsLayout.getString("lay_etiquetacaixa"));
				}
			} else {
				// Shown both when the layout row is missing and when it has no template.
				Funcoes.mensagem(null, "Modelo não localizado ou não definido", Funcoes.MENSAGEM_ERRO);
			}

			if (rsLayout != null) {
				rsLayout.close();
			}

			st.close();
		}
	}
}
