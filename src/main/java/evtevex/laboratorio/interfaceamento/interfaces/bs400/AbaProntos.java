/*
 * Fills the ready-results tab for this equipment from the database. One SQL query reads every
 * interface exam row in the listed situations, joined to its request, patient, exam request,
 * collection material and optional method. Each row becomes an Object array whose cells are placed
 * by column name through getColIndice. For rows with split child tubes, a second prepared
 * statement reads the children's stored values so the flag column can reflect them. The finished
 * rows replace exames and the table data, and the table is then re-sorted.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bs400;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

public class AbaProntos extends AbaDefaultProntos {

	public AbaProntos(final JFrame parent, AbstractInterfaceamento equip) {
		super(parent, equip);
	}

	/**
	 * Rebuilds all rows while the hourglass cursor is shown. An exception is reported through
	 * ErrorLogger and the cursor is still reset afterwards. Because exames is assigned only after
	 * the loop, a failure leaves the table with its previous data.
	 */
	@Override
	protected void loadExames() {
        setAmpulheta(true);
        try {
            final ArrayList dados_temp = new ArrayList();            
            String pronto = SIT_PRONTO;
            String validado = SIT_PRONTO_VALIDADO;
            StringBuilder query = new StringBuilder();
            query.append("select a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo, a.rec_codigo, ");
            query.append("a.ier_situacao, a.ier_xmlvalores, b.req_anomes, b.req_idade, ");
            query.append("c.pac_nome, c.pac_sexo, d.mco_abreviatura, a.ier_rackpos, ");
            // A request counts as urgent if either the request or the exam request is flagged.
            // coalesce turns a null exam flag into false, so the result depends on the request
            // flag alone.
            query.append("(b.req_urgente or (coalesce(e.exr_urgente, false))) as req_urgente, ");
            query.append("a.int_codigo, f.met_codigo, ");
            query.append(" pegaAlternativoExameInterface(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.int_codigo) as emi_alternativo, ");
            query.append(" pegaDataEntregaExame(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.req_codigo) as exr_dataentregaprev ");
            // multiguia is selected only under this setting, and the order by at the end and the
            // cell filled inside the loop test the same setting, so all three must stay in step.
            if (ParametrosGerais.isAgruparGuiasInterface())
                query.append(", pegaCodigoMultiguiaMae(a.fil_codigo, a.req_codigo) as multiguia ");
            // Collects the rec_kodigo of every split-table row matching this row's full key into
            // an array, which is empty when the exam was not split.
            query.append(", (SELECT  ARRAY (select rec_kodigo from interfaceexamerequisicaodesm");
            query.append(" where fil_codigo = a.fil_codigo and req_codigo = a.req_codigo and rec_codigo = a.rec_codigo and exa_codigo = a.exa_codigo and mco_codigo = a.mco_codigo and int_codigo = a.int_codigo)) as tubosFilhos ");
            query.append("from interfaceexamerequisicao a ");
            query.append("join requisicao b on a.fil_codigo=b.fil_codigo and a.req_codigo=b.req_codigo ");
            query.append("join paciente c on a.fil_codigo=c.fil_codigo and b.pac_codigo=c.pac_codigo ");
            query.append("join examerequisicao e on a.fil_codigo=e.fil_codigo and a.req_codigo=e.req_codigo and a.exa_codigo=e.exa_codigo and a.mco_codigo=e.mco_codigo ");
            // A left join, so exams with no method mapping still appear, with met_codigo null.
            query.append("left join examematinterface f on a.fil_codigo=f.fil_codigo and a.exa_codigo=f.exa_codigo and a.mco_codigo=f.mco_codigo and a.int_codigo=f.int_codigo ");
            query.append("join materialcoleta d on a.fil_codigo=d.fil_codigo and a.mco_codigo=d.mco_codigo ");
            // Every clause after the BDUtil condition is appended with "and", so that condition
            // must stay the first one in the where clause.
            query.append("where ").append(BDUtil.montaSQLEquipamentoFilial());
			query.append("  and (a.ier_situacao = " + SIT_PRONTO);
			query.append(" or a.ier_situacao = " + SIT_REPETINDO);
			query.append(" or a.ier_situacao = " + SIT_COM_REPETICAO);
			query.append(" or a.ier_situacao = " + SIT_A_REPETIR);
			query.append(" or a.ier_situacao = " + SIT_PRONTO_VALIDADO);
			// Situation 6 is added to the list only when the equipment reports
			// isPesquisaExamesComExcecao as true.
			if (equipamento.isPesquisaExamesComExcecao())
				query.append(" or a.ier_situacao = 6");
			query.append(") ");
            // The filters come from the first entry of Variaveis.equipamentos, and each non-empty
            // array becomes a quoted IN list. For example, {"1","3"} gives in ('1', '3'), and a
            // null or empty array adds no filter.
            if (Variaveis.equipamentos.get(0).getFiltroColetas() != null && Variaveis.equipamentos.get(0).getFiltroColetas().length > 0) {
                query.append(" and b.col_codigo in ('");
                StringUtil.implode(Variaveis.equipamentos.get(0).getFiltroColetas(), "', '", query);
                query.append("')");
            }
            if (Variaveis.equipamentos.get(0).getFiltroDestinos() != null
                    && Variaveis.equipamentos.get(0).getFiltroDestinos().length > 0) {
                query.append(" and b.des_codigo in ('");
                StringUtil.implode(Variaveis.equipamentos.get(0).getFiltroDestinos(), "', '", query);
                query.append("')");
            }
            if (Variaveis.equipamentos.get(0).getFiltroSituacoesReq() != null
                    && Variaveis.equipamentos.get(0).getFiltroSituacoesReq().length > 0) {
                query.append(" and b.sit_codigo in ('");
                StringUtil.implode(Variaveis.equipamentos.get(0).getFiltroSituacoesReq(), "', '", query);
                query.append("')");
            }
			if (ParametrosGerais.isAgruparGuiasInterface())
				query.append(" order by a.fil_codigo, multiguia, a.rec_codigo, a.exa_codigo");
			else
				query.append(" order by a.fil_codigo, a.req_codigo, a.rec_codigo, a.exa_codigo");
            PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
            ResultSet rs = ps.executeQuery();
            // The builder is cleared and reused for the child query once the main query has run.
            query.delete(0, query.length());
            // Joins the split table to the interface rows on its kodigo columns, returning the
            // stored values of every child tube row of one parent key; the six placeholders are
            // bound inside the loop in this order.
            query.append("select b.ier_xmlvalores from interfaceexamerequisicaodesm a");
            query.append(" join interfaceexamerequisicao b on a.fil_codigo = b.fil_codigo and a.int_codigo = b.int_codigo"); 
            query.append("   and a.exa_kodigo = b.exa_codigo and a.mco_kodigo = b.mco_codigo and a.req_codigo = b.req_codigo");
            query.append("   and a.rec_kodigo = b.rec_codigo");
            query.append(" where a.fil_codigo = ? and a.int_codigo = ? and a.exa_codigo = ? and a.mco_codigo = ?");
            query.append("   and a.req_codigo = ? and a.rec_codigo = ?");
            PreparedStatement psFilhos = Conexao.getPreparedStatement(query.toString());
            while ((rs != null) && rs.next()) {
                final Object[] linha = new Object[getColCount()];
                // The displayed code joins the filial code, padded by preencheZero to
                // getDigitosTuboFilial, with the request code padded to getDigitosTuboRequisicao.
                String req_codigo = Funcoes.preencheZero(rs.getInt("fil_codigo"),
                        ParametrosGerais.getDigitosTuboFilial());
                req_codigo += Funcoes.preencheZero(rs.getInt("req_codigo"),
                        ParametrosGerais.getDigitosTuboRequisicao());
                // Age text is the number followed by the lower-cased unit, e.g. 35 and "A" give
                // "35 a".
                final String idade = rs.getInt("req_idade") + " " + rs.getString("req_anomes").toLowerCase();
                String nome = limparNomePaciente(rs.getString("pac_nome"));
                // A name that is empty after cleaning is replaced by the code plus a notice, so
                // the row stays identifiable.
                if (Funcoes.textoVazio(nome.trim()))
                	nome = req_codigo + " " + "Nome nao compativel com interfaceamento";
                linha[getColIndice("C\u00f3digo")] = req_codigo;
                linha[getColIndice("Paciente")] = nome;
                linha[getColIndice("S")] = rs.getString("pac_sexo");
                linha[getColIndice("Ide")] = idade;
                linha[getColIndice("Exame")] = rs.getString("exa_codigo");
                linha[getColIndice("Sit")] = rs.getString("ier_situacao");
                linha[getColIndice("Mat.")] = rs.getString("mco_abreviatura");
                linha[getColIndice("C\u00f3d. Mat.")] = rs.getString("mco_codigo");
                linha[getColIndice("Tubo")] = rs.getString("rec_codigo");
                final String xml = rs.getString("ier_xmlvalores");
                linha[getColIndice("Valores")] = xml;
                linha[getColIndice("Previs\u00e3o")] = rs.getTimestamp("exr_dataentregaprev");
                // Contador and Rack both show ier_rackpos.
                linha[getColIndice("Contador")] = rs.getString("ier_rackpos");
                linha[getColIndice("Rack")] = rs.getString("ier_rackpos");
                linha[getColIndice("Urgente")] = rs.getBoolean("req_urgente");
  		        linha[getColIndice("Interface")] = rs.getString("int_codigo");
  		        linha[getColIndice("Alternativo")] = rs.getString("emi_alternativo");
  		        linha[getColIndice("Cod. M\u00e9todo")] = rs.getString("met_codigo");
				// Multiguia holds the filial plus mother request code, built like the own code,
				// and Código Temp keeps the row's own code. The visible code is blanked when the
				// row belongs to the mother request itself.
				if (ParametrosGerais.isAgruparGuiasInterface()) {
					String multiguia = Funcoes.preencheZero(rs.getInt("fil_codigo"),
							ParametrosGerais.getDigitosTuboFilial());
					multiguia += Funcoes.preencheZero(rs.getInt("multiguia"), ParametrosGerais.getDigitosTuboRequisicao());
					linha[getColIndice("Multiguia")] = multiguia;
					linha[getColIndice("C\u00f3digo Temp.")] = req_codigo;
					
					if (req_codigo.equalsIgnoreCase(multiguia))
						linha[getColIndice("C\u00f3digo")] = "";
				}
				// Per JDBC, an Array's result set has the element index in column 1 and the value
				// in column 2, hence getInt(2).
				ResultSet rsTubosFilhos = rs.getArray("tubosFilhos").getResultSet();
				boolean exameDesmembrado = false;
				ArrayList<String> tubosFilhos = new ArrayList<String>();
				// An empty array leaves exameDesmembrado false and the Tubos Filhos cell unset.
				if (rsTubosFilhos.next() == true) {
					do {
						tubosFilhos.add(String.valueOf(rsTubosFilhos.getInt(2)));
					} while (rsTubosFilhos.next());
					exameDesmembrado = true;
				}
				if (exameDesmembrado) {
					List resultado = new ArrayList();
					linha[getColIndice("Tubos Filhos")] = tubosFilhos;
				}
                // With no stored XML, the flag cell and every XML-driven column stay null.
                if (xml != null) {
                    final Map dados = StringUtil.getMapDeXML(xml);
                    // F is set when the row's own "flag" entry lists anything. Otherwise, for a
                    // split exam, the first child with flags sets it and ends the scan. When
                    // neither has flags, F is left unset rather than false.
                    if (mostraColunaFlags) { 
                    	List<String> flags = StringUtil.getListDeXML(StringUtil.converteHtmlParaAcentos((String)dados.get("flag")));
                    	if (flags != null && !flags.isEmpty()) {
                    		linha[getColIndice("F")] = true;
                    	} else if (exameDesmembrado) {
                    		// Binds filial, interface, exam, material, request and tube in
                    		// placeholder order, taking the parent row's key.
                    		psFilhos.setInt(1, rs.getInt("fil_codigo"));
                    		psFilhos.setInt(2, rs.getInt("int_codigo"));
                    		psFilhos.setString(3, rs.getString("exa_codigo"));
                    		psFilhos.setInt(4, rs.getInt("mco_codigo"));
                    		psFilhos.setLong(5, rs.getLong("req_codigo"));
                    		psFilhos.setLong(6, rs.getLong("rec_codigo"));
                    		ResultSet rsFilhos = psFilhos.executeQuery();
                    		while (rsFilhos.next()) {
                    			Map dadosFilho = StringUtil.getMapDeXML(rsFilhos.getString("ier_xmlvalores"));
                    			flags = StringUtil.getListDeXML(StringUtil.converteHtmlParaAcentos((String)dadosFilho.get("flag")));
                    			if (flags != null && !flags.isEmpty()) {
                    				linha[getColIndice("F")] = true;
                    				break;
                    			}
                    		}
                    	}
                    }
                    // Each configured column takes the XML entry named by its field, passed
                    // through notNull. It runs after the fixed cells, so a configured column
                    // sharing an index overwrites them.
                    for (PanelAbaAbstrata.Coluna c : colunas) {
                        final int index = getColIndice(c.getNomeColuna());
                        final String campo = c.getNomeCampo();
                        final String valor = notNull((String) dados.get(campo));
                        linha[index] = valor;
                    }
                }
                dados_temp.add(linha);
            }
            exames = dados_temp;
            tabelaExames.setData(exames);
            // Re-sorts on whichever column the table is already sorted by.
            tabelaExames.sortRowsByColumn(tabelaExames.getColunaOrdenada(), false, false);
            ps.close();
            Conexao.fecharStatement(psFilhos);
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
        }
        setAmpulheta(false);
	}

	@Override
	public void setBotaoResultadoDisponivel(boolean state) {
		super.setBotaoResultadoDisponivel(state);
	}
	
	/**
	 * An empty list does nothing; otherwise the equipment is asked to refresh with argument 2.
	 */
	@Override
	public void voltaExamesNaoExportados(List<Object[]> examesNaoExportados) {
		if (!examesNaoExportados.isEmpty()) {
			equipamento.refresh(2);
		}
	}
}
