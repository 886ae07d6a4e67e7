/*
 * Tracks and updates the status of authorization requests for exams sent to health plan operators,
 * and builds the data for sending a procedure request to IPSM. The two
 * `buscarRegistrosStatusAutorizacao` overloads read request rows into `Registro` maps, either for
 * one requisition or for a date range plus screen filters that `getFiltros` turns into SQL.
 * `atualizaStatusExame` writes back one exam's status. `trataDadosEnvioIPSMExisteGuiaConsulta`
 * groups the rows of a grid by procedure code for a single guide. `getEnvioSolicitacaoProcIPSM`
 * then joins those procedures with requisition, doctor, branch and plan data, first raising and
 * saving the transaction sequence in the plan's configuration XML.
 */
package evtevex.integracaooperadoras.sistemas.consultastatusautorizacao;

import evtevex.comum.CBOS;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento.ConfigSolicitarProcedimentosIPSM;
import evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento.ExameEnvioSolicitaProcedimentoIpsmDTO;
import evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento.InsereEnvioSolicitaProcedimentoIPSM;
import evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento.InsereExameEnvioSolicitaProcedimentoIPSM;
import evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento.SolicitaProcedimentoProcIPSM;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.operadora.util.IntervaloData;
import evtevex.laboratorio.util.faturamento.eletronico.Tiss;
import evtevex.laboratorio.util.faturamento.eletronico.tiss.VersaoTiss;
import evtevex.model.bean.cadastro.FilialBean;
import evtevex.model.bean.cadastro.MedicoBean;
import evtevex.model.bean.cadastro.convenio.TabelaPrecoExameBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.service.cadastro.FilialService;
import evtevex.service.cadastro.MedicoService;
import evtevex.service.cadastro.TabelaPrecoExameService;
import evtevex.util.ConvenioUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

public class ConsultaStatusAutorizacaoService {

	/**
	 * Sets the authorization status of one exam row, which is identified by branch, requisition,
	 * exam code and material. The exam code and status have their single quotes doubled, while
	 * branch and requisition go into the SQL as given, so they must be numeric text. Errors are
	 * shown to the user and never reach the caller.
	 */
	public static void atualizaStatusExame(String exame, String filial, String requisicao, String status, int material) {
		StringBuilder buf = new StringBuilder();
		buf.append("update examerequisicao set exr_statusautorizacaotiss = '").append(escapaAspas(status)).append("' ");
		buf.append(" where fil_codigo = ").append(filial);
		buf.append(" and req_codigo = ").append(requisicao);
		buf.append("   and exa_codigo = '").append(escapaAspas(exame)).append("'");
		buf.append(" and mco_codigo = ").append(material);
		 Statement st = Conexao.getStatement();
		try {
			Conexao.executeUpdate(filial,st, buf.toString());
			// arquivaSQL runs only after the update succeeds. anulaSQL runs only when the update
			// throws, and any SQLException it raises is ignored.
			Conexao.arquivaSQL();
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), 
					"Não foi possível atualizar status da solicitação do exame.\n"+e.getMessage(), e.getStackTrace());
			try {
				Conexao.anulaSQL();
			} catch (SQLException e1) {
			}			
		} finally {			
			// The statement is closed in both the success path and the failure path.
			Conexao.fecharStatement(st);
		}			
	}

	/**
	 * Stores a new transaction sequence in the plan's procedure-request configuration XML and
	 * saves that XML in the `convenios` row of the given branch and plan. For example,
	 * `<sequencialTransacao>41</sequencialTransacao>` with `sequencia` 42 becomes
	 * `<sequencialTransacao>42</sequencialTransacao>` before it is saved.
	 */
	public static void atualizaConfiguracaoSolicitacaoProcedimento(int sequencia, String xml, String filial, String convenio) {
		// substitui o sequencialTransacao do XML de configuração pelo novo valor
		StringBuilder buf = new StringBuilder(xml);
		String seqAnterior = StringUtil.getValor(xml, "sequencialTransacao");
		String anterior = new StringBuilder().append("<sequencialTransacao>").append(seqAnterior).append("</").append("sequencialTransacao").append(">").toString();
		String novo = new StringBuilder().append("<sequencialTransacao>").append(sequencia).append("</").append("sequencialTransacao").append(">").toString();
		// The replace range comes from `indexOf` on the original text, so the XML must contain the
		// element exactly as rebuilt above, with no spaces or attributes. `buf` still holds an
		// unchanged copy of `xml` at this point, so the indices match.
		buf.replace(xml.indexOf(anterior), xml.indexOf(anterior)+anterior.length(), String.valueOf(novo));
		xml = buf.toString();
		buf.setLength(0);
		// Single quotes in the XML are doubled so that the whole document fits in one SQL string
		// literal.
		buf.append("update convenios set con_configsolicitadotiss = '").append(xml.replace("'", "''")).append("' ");
		buf.append(" where fil_codigo = ").append(filial);
		buf.append("   and con_codigo = ").append(convenio);
		 Statement st = Conexao.getStatement();
		try {
			Conexao.executeUpdate(filial,st, buf.toString());
			Conexao.arquivaSQL();
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), 
					"Não foi possível atualizar as configurações da solicitação de procedimento.\n"+e.getMessage(), e.getStackTrace());
			try {
				Conexao.anulaSQL();
			} catch (SQLException e1) {
			}			
		} finally {			
			Conexao.fecharStatement(st);
		}				
	}

	/**
	 * Lists the exams of one requisition that were sent for authorization and are still pending,
	 * meaning status 'E' or 'N'. Each row becomes a `Registro` keyed by column-style names. These
	 * keys differ in part from the other overload ("dataGuia", "siglaMat", "met_codigo" here), so
	 * callers must read the keys of the overload they used.
	 */
	public List<Registro> buscarRegistrosStatusAutorizacao(String filial, String requisicao) {
		List<Registro> resultados = new ArrayList<>();
		StringBuilder bui = new StringBuilder();
		bui.append("select req.req_codigo as requisicao, pac.pac_nome as nomePaciente,  c.con_codigo as convenio, ");
        bui.append(" examereq.exa_codigo as codigoExame, examereq.mco_codigo as materialExame, ");
        bui.append(" e.exa_descricao as descricaoExame, examereq.exr_statusautorizacaotiss as status, ");
        bui.append(" c.con_configsolicitarsenhatiss as configSolicitarSenha, c.con_solicitarsenhatiss as solicitarSenha, c.con_statustiss as consultaStatus,  c.con_configstatustiss as configConsultaStatus, ");
        bui.append(" c.con_configsolicitadotiss as configSolicitarProc, c.con_solicitartiss as solicitarProc, examereq.exr_guia as guia , examereq.exr_infosolicitadotiss as infoMotivo ");
        bui.append(" , examereq.exr_dataguia as dataGuia, m.mco_abreviatura as siglaMat, examereq.met_codigo as met_codigo, p.tpe_tabelaans as tpe_tabelaans ");
        // Every join is a left join, so an exam row is kept even when its patient, exam, plan,
        // price table or material row is missing. The matching fields then come back null.
        bui.append(" from examerequisicao examereq ");
        bui.append(" left join requisicao req on req.fil_codigo = examereq.fil_codigo and req.req_codigo = examereq.req_codigo ");
        bui.append(" left join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
        bui.append(" left join exames e on e.fil_codigo = examereq.fil_codigo and e.exa_codigo = examereq.exa_codigo ");
        bui.append(" left join convenios c on c.fil_codigo = req.fil_codigo and c.con_codigo = req.con_codigo ");
        bui.append(" left join tabelaprecoexames p on c.fil_codigo = p.fil_codigo and p.tpe_codigo = c.tpe_codigo ");
        bui.append(" left join materialcoleta m on m.mco_codigo  = examereq.mco_codigo and examereq.fil_codigo = m.fil_codigo ");
        bui.append(" where examereq.exr_solicitadotiss = true ");
        bui.append(" and examereq.fil_codigo = ");
        bui.append(filial);
        bui.append(" and examereq.req_codigo = ");
        bui.append(requisicao);
        bui.append(" and (examereq.exr_statusautorizacaotiss = 'E' or examereq.exr_statusautorizacaotiss = 'N')");
		Statement st = Conexao.getStatement();
		try {
            if (st != null) {
                ResultSet rs = Conexao.executeQuery(st, bui.toString());
                while (rs.next()){
                	Registro registro = new Registro();
                	registro.setValor("req_codigo", rs.getString("requisicao"));
                	registro.setValor("pac_nome", rs.getString("nomePaciente"));
                	registro.setValor("exa_codigo", rs.getString("codigoExame"));
                	registro.setValor("mco_codigo", rs.getString("materialExame"));
                	registro.setValor("exa_descricao", rs.getString("descricaoExame"));
                	registro.setValor("statusAutorizacao", rs.getString("status"));
                	registro.setValor("configSolicitarSenha", rs.getString("configSolicitarSenha"));
                	registro.setValor("configConsultaStatus", rs.getString("configConsultaStatus"));
                	registro.setValor("configSolicitarProc", rs.getString("configSolicitarProc"));
                	// In JDBC, `getBoolean` returns false for SQL NULL, so a plan with no flag set
                	// reads as disabled.
                	registro.setValor("solicitarSenha", rs.getBoolean("solicitarSenha"));
                	registro.setValor("consultaStatus", rs.getBoolean("consultaStatus"));
                	registro.setValor("solicitarProc", rs.getBoolean("solicitarProc"));
                	registro.setValor("convenio", rs.getString("convenio"));
                	registro.setValor("guia", rs.getString("guia"));
                	registro.setValor("infoMotivo", rs.getString("infoMotivo"));
                	registro.setValor("dataGuia", rs.getString("dataGuia"));
                	registro.setValor("siglaMat", rs.getString("siglaMat"));
    	        	registro.setValor("met_codigo", rs.getString("met_codigo"));
    	        	registro.setValor("tpe_tabelaans", rs.getString("tpe_tabelaans"));
                	resultados.add(registro);
                }
            }
        }catch (Exception e) {
        	// A failure is shown to the user and the rows read so far are still returned. A null
        	// statement gives an empty list.
        	ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
        }
		return resultados;
	}

	/**
	 * Lists the exams sent for authorization in one branch, narrowed by the date range and the
	 * filters chosen on screen. Each row also carries its AMB code under "amb". Its keys for guide
	 * date, method and material abbreviation are "dataguia", "metodologia" and "siglaMaterial".
	 */
	public List<Registro> buscarRegistrosStatusAutorizacao(IntervaloData intervalo, FiltrosConsultaStatusAutorizacao itens, String filial) {
		List<Registro> resultados = new ArrayList<>();
		StringBuilder bui = new StringBuilder();
		bui.append("select req.req_codigo as requisicao, pac.pac_nome as nomePaciente,  c.con_codigo as convenio, ");
        bui.append(" examereq.exa_codigo as codigoExame, examereq.mco_codigo as materialExame, ");
        bui.append(" e.exa_descricao as descricaoExame, examereq.exr_statusautorizacaotiss as status, ");
        bui.append(" c.con_configsolicitarsenhatiss as configSolicitarSenha, c.con_solicitarsenhatiss as solicitarSenha, c.con_statustiss as consultaStatus,  c.con_configstatustiss as configConsultaStatus, ");
        bui.append(" c.con_configsolicitadotiss as configSolicitarProc, c.con_solicitartiss as solicitarProc, examereq.exr_guia as guia , examereq.exr_infosolicitadotiss as infoMotivo, ");
        bui.append(" examereq.exr_dataguia as dataguia, examereq.met_codigo as metodologia, mat.mco_abreviatura as siglaMaterial, p.tpe_tabelaans as tpe_tabelaans ");
        bui.append(" from examerequisicao examereq ");
        bui.append(" left join requisicao req on req.fil_codigo = examereq.fil_codigo and req.req_codigo = examereq.req_codigo ");
        bui.append(" left join materialcoleta mat on mat.fil_codigo = examereq.fil_codigo and mat.mco_codigo = examereq.mco_codigo ");
        bui.append(" left join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
        bui.append(" left join exames e on e.fil_codigo = examereq.fil_codigo and e.exa_codigo = examereq.exa_codigo ");
        bui.append(" left join convenios c on c.fil_codigo = req.fil_codigo and c.con_codigo = req.con_codigo ");
        bui.append(" left join tabelaprecoexames p on c.fil_codigo = p.fil_codigo and p.tpe_codigo = c.tpe_codigo ");
        bui.append(" where examereq.exr_solicitadotiss = true and examereq.fil_codigo = "+filial);
        // The filters are appended after the fixed WHERE clause, and each one starts with "and".
        getFiltros(intervalo, itens, bui);
		Statement st = Conexao.getStatement();
		try {
            if (st != null) {
                ResultSet rs = Conexao.executeQuery(st, bui.toString());
                while (rs.next()){
                	// The AMB code is looked up once per row from the exam, the material and the
                	// plan. Material and plan arrive as text and are parsed to integers here.
                	String codigoAMBExame = ExameUtil.getCodigoAMB(filial, rs.getString("codigoExame"), Integer.valueOf(rs.getString("materialExame")), Integer.valueOf(rs.getString("convenio")), null);
                	Registro registro = new Registro();
                	registro.setValor("req_codigo", rs.getString("requisicao"));
                	registro.setValor("pac_nome", rs.getString("nomePaciente"));
                	registro.setValor("exa_codigo", rs.getString("codigoExame"));
                	registro.setValor("mco_codigo", rs.getString("materialExame"));
                	registro.setValor("exa_descricao", rs.getString("descricaoExame"));
                	registro.setValor("statusAutorizacao", rs.getString("status"));
                	registro.setValor("configSolicitarSenha", rs.getString("configSolicitarSenha"));
                	registro.setValor("configConsultaStatus", rs.getString("configConsultaStatus"));
                	registro.setValor("configSolicitarProc", rs.getString("configSolicitarProc"));
                	registro.setValor("solicitarSenha", rs.getBoolean("solicitarSenha"));
                	registro.setValor("consultaStatus", rs.getBoolean("consultaStatus"));
                	registro.setValor("solicitarProc", rs.getBoolean("solicitarProc"));
                	registro.setValor("convenio", rs.getString("convenio"));
                	registro.setValor("guia", rs.getString("guia"));
                	registro.setValor("infoMotivo", rs.getString("infoMotivo"));
                	registro.setValor("amb", codigoAMBExame);
                	registro.setValor("dataguia", rs.getString("dataguia"));
                	registro.setValor("metodologia", rs.getString("metodologia"));
                	registro.setValor("siglaMaterial", rs.getString("siglaMaterial"));
                	registro.setValor("tpe_tabelaans", rs.getString("tpe_tabelaans"));
                	resultados.add(registro);
                }
            }
        }catch (Exception e) {
        	ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
        }
		return resultados;
	}

    /**
     * Adds optional conditions to the query. Dates bound `exr_datasolicitadotiss`. Each selected
     * screen filter becomes an OR group of its chosen values, and the groups are joined with AND.
     * A filter that is selected but has no values adds nothing, because `getExpressao` returns an
     * empty string.
     */
    private void getFiltros(IntervaloData intervalo, FiltrosConsultaStatusAutorizacao itens, StringBuilder bui) {
        if (Funcoes.verificaData(intervalo.dataInicial)) {
            // The start date keeps its own time of day.
            bui.append(" and examereq.exr_datasolicitadotiss >= '").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss",intervalo.dataInicial)).append("' ");
         }
         if (Funcoes.verificaData(intervalo.dataFinal)) {
            // The end date is formatted with a literal 23:59:59, so the whole final day is
            // included. For example, an end date on day 10 becomes day 10 at 23:59:59.
            bui.append(" and examereq.exr_datasolicitadotiss <= ' ").append(Funcoes.formataData("yyyy-MM-dd 23:59:59",intervalo.dataFinal)).append("' ");
         }
       if (itens.getItemRequisicao().isSelected()) {
           addExpressao(bui, getExpressao("examereq.req_codigo", itens.getItemRequisicao().getSelecionadosAvancado(0), true));
        } 
        if (itens.getItemConvenio().isSelected()) {
            // Plan codes are compared without quotes, so they must be numeric.
            addExpressao(bui, getExpressao("req.con_codigo", itens.getItemConvenio().getSelecionados(0), false));
         } 
         if (itens.getItemPaciente().isSelected()) {
            addExpressao(bui, getExpressao("req.pac_codigo", itens.getItemPaciente().getSelecionadosAvancado(0), true));
        } 
         if (itens.getItemExame().isSelected()) {
             addExpressao(bui, getExpressao("examereq.exa_codigo", itens.getItemExame().getSelecionados(0), true));
         } 
        if (itens.getItemMedico().isSelected()) {
            // The doctor filter supplies three parallel columns (council, number, state). Each
            // column becomes its own OR group, and the three groups are ANDed. With two doctors
            // chosen, a row matches if its council is either council, its state is either state
            // and its number is either number.
            String[] filtroMedicoConselho = itens.getItemMedico().getSelecionadosAvancado(0);
            String[] filtroMedicoCodigo = itens.getItemMedico().getSelecionadosAvancado(1);
            String[] filtroMedicoUF = itens.getItemMedico().getSelecionadosAvancado(2);
            addExpressao(bui, getExpressao("req.med_conselho", filtroMedicoConselho, true));
            addExpressao(bui, getExpressao("req.med_uf", filtroMedicoUF, true));
            addExpressao(bui, getExpressao("req.med_crm", filtroMedicoCodigo, true));
        } 
         if (itens.getItemColeta().isSelected()) {
            addExpressao(bui, getExpressao("req.col_codigo", itens.getItemColeta().getSelecionados(0), true));
        }
         getFiltroStatus(itens, bui);
    }

    /**
     * Maps the status label shown on screen to the stored code: Autorizado A, Confirmado C,
     * Cancelado X, Em análise E, Negado N, and the combined label E or N. A null or unknown label
     * adds no condition.
     */
    private void getFiltroStatus(FiltrosConsultaStatusAutorizacao itens, StringBuilder bui) {
    	if(itens.getStatus() != null) {
			switch (itens.getStatus()) {
			case "Autorizado":
				bui.append(" and exr_statusautorizacaotiss ='").append("A").append("'");
				break;
			case "Confirmado":
				bui.append(" and exr_statusautorizacaotiss ='").append("C").append("'");
				break;
			case "Cancelado":
				bui.append(" and exr_statusautorizacaotiss ='").append("X").append("'");
				break;
			case "Em análise":
				bui.append(" and exr_statusautorizacaotiss ='").append("E").append("'");
				break;
			case "Negado":
				bui.append(" and exr_statusautorizacaotiss ='").append("N").append("'");
				break;
			case "Em análise / Negado":
				bui.append(" and (exr_statusautorizacaotiss ='").append("E")
						.append("' or exr_statusautorizacaotiss = '").append("N").append("') ");
				break;
			default:
				break;
			}
		}
    }

    /**
     * Builds "(campo = v1 or campo = v2 ...)" from the chosen values. For example, field
     * `req.pac_codigo` with values 5 and 7 and quotes on gives "(req.pac_codigo = '5' or
     * req.pac_codigo = '7')". A null field or a null or empty array yields "".
     */
    protected String getExpressao(String campo, String[] valores, boolean aspas) {
        String condicao = "";
        if (campo != null && valores != null && valores.length > 0){
           StringBuilder buf = new StringBuilder("(");
           for (int i = 0; i < valores.length; i++){
              if (i > 0){
                 buf.append(" or ");
              }
             condicao = montarCondicao(campo, aspas, valores[i]);
             buf.append(condicao);
             
           }
           return buf.append(")").toString();
        }
        return "";
    }

    /**
     * Adds the word "and" only when the builder already has text, and puts a space after the
     * expression so that the next append stays separate. Empty or null expressions are skipped.
     */
    protected void addExpressao(StringBuilder bui, String exp) {
        if (exp != null && exp.length() > 0){
              if (bui.length() > 0){
                 bui.append("and ");
              }
              bui.append(exp);
              bui.append(' ');
           }
    }
    /**
     * Values that `Funcoes.textoVazio` treats as empty go through `montarCondicaoParaVazio`. Other
     * values become a plain equality.
     */
    private String montarCondicao(String campo, boolean aspas, String valor) {
    	String condicao = "";
       if (Funcoes.textoVazio(valor)) {
         condicao = montarCondicaoParaVazio(campo, valor, aspas);
       } else {
          condicao = montarCondicaoComValor(campo, valor, aspas);
       }
       return condicao;
    }
    
    /**
     * Wraps the equality and adds "is not false". The result is "(campo = 'x') is not false",
     * which also holds when the comparison is NULL.
     */
    private String montarCondicaoParaVazio(String campo, String valor, boolean aspas) {
       StringBuilder buf = new StringBuilder();
       buf.append("(");
       buf.append(montarCondicaoComValor(campo, valor, aspas));
       buf.append(")");
       buf.append(" is not false");
       return buf.toString();
    }

    /**
     * With `aspas` the value is quoted and its inner single quotes are doubled. Without it, the
     * value is appended as given.
     */
    private String montarCondicaoComValor(String campo, String valor, boolean aspas) {
       StringBuilder buf = new StringBuilder();
       buf.append(campo);
       buf.append(" = ");
       if (aspas) {
          buf.append('\'');
          buf.append(escapaAspas(valor));
       } else {
          buf.append(valor);
       }
       if (aspas) {
          buf.append('\'');
       }
       return buf.toString();
    }

    /**
     * Doubles single quotes so that a value can sit inside an SQL string literal. For example,
     * O'Neil becomes O''Neil. Null passes through as null.
     */
    private static String escapaAspas(String valor) {
       return valor == null ? null : valor.replace("'", "''");
    }


    /**
     * Builds the procedures for one guide from the exam grid. Only rows whose column 4 equals
     * `guia` (ignoring case) are used. Rows with the same AMB code merge into one procedure whose
     * quantity is the number of merged rows and whose exam list records each row's exam code,
     * material and row index. For example, rows 0 and 2 with AMB "A1" and row 1 with "B2" give A1
     * with quantity 2 and B2 with quantity 1. The exam code is read from column 0.
     */
    public static List<InsereExameEnvioSolicitaProcedimentoIPSM> trataDadosEnvioIPSMExisteGuiaConsulta(ModeloGridTable modeloExame, Integer codigoTabela, String guia,Integer convenio, int colunaExame,int colunaMat) throws Exception {
		List<InsereExameEnvioSolicitaProcedimentoIPSM> exames = new ArrayList<>();
		for (int linha = 0; linha < modeloExame.getRowCount(); linha++) {
			if(((String) modeloExame.getValueAt(linha, 4)).equalsIgnoreCase(guia)) {
				String codigoAMBExame = ExameUtil.getCodigoAMB(Variaveis.filialPadrao, (String) modeloExame.getValueAt(linha, 0),  Integer.valueOf((String) modeloExame.getValueAt(linha, colunaMat)), convenio.intValue(), null);
				// Each AMB code appears at most once in `exames`, because a new entry is added
				// only when none matches. That is why `findAny` finds the single existing entry.
				Optional<InsereExameEnvioSolicitaProcedimentoIPSM> optional = exames.stream().filter(procedimentoExistente -> procedimentoExistente.getCodigoProcedimento().equalsIgnoreCase(codigoAMBExame)).findAny();
				if (optional.isPresent()) {
					// procedimento já incluído: agrega o exame e incrementa a quantidade
					int indexOf = exames.indexOf(optional.get());
					ExameEnvioSolicitaProcedimentoIpsmDTO dtoExa = new ExameEnvioSolicitaProcedimentoIpsmDTO();
					dtoExa.setCodigoExame((String) modeloExame.getValueAt(linha, 0));
					dtoExa.setCodigoMaterial(new BigInteger(modeloExame.getValueAt(linha, colunaMat).toString()));
					dtoExa.setLinha(linha);
					optional.get().getExames().add(dtoExa);
					BigInteger qtde = optional.get().getQuantidadeSolicitada().add(BigInteger.ONE);
					optional.get().setQuantidadeSolicitada(qtde);
					// The entry found is the same object already in the list, so this `set` leaves
					// the list content as it was.
					exames.set(indexOf, optional.get());
				} else {
			
					SolicitaProcedimentoProcIPSM proc = new SolicitaProcedimentoProcIPSM();
					proc.setDescricaoProcedimento((String) modeloExame.getValueAt(linha, colunaExame));
					InsereExameEnvioSolicitaProcedimentoIPSM procedimento = new InsereExameEnvioSolicitaProcedimentoIPSM();
					procedimento.setCodigoProcedimento(codigoAMBExame); 
					// Every new procedure gets the same table code, starts at quantity 1 and keeps
					// its own row's description.
					procedimento.setCodigoTabela(new BigInteger(codigoTabela.toString()));
					procedimento.setQuantidadeSolicitada(BigInteger.ONE);
					procedimento.setDescricaoProcedimento((String) modeloExame.getValueAt(linha, colunaExame));
					ExameEnvioSolicitaProcedimentoIpsmDTO dtoExa = new ExameEnvioSolicitaProcedimentoIpsmDTO();
					dtoExa.setCodigoExame((String) modeloExame.getValueAt(linha, 0));
					dtoExa.setCodigoMaterial(new BigInteger(modeloExame.getValueAt(linha, colunaMat).toString()));
					dtoExa.setLinha(linha);
					procedimento.getExames().add(dtoExa);
					exames.add(procedimento);
				}
			}
		}
		return exames;
	}

	/**
	 * Fills the IPSM procedure-request record for a guide. Requisition data is loaded first, then
	 * the doctor found through it and the plan's data. Before the record is built, the configured
	 * transaction sequence is raised by one and saved, so the saved configuration holds the
	 * sequence used in this record. For example, a configured sequence of "41" is saved as 42 and
	 * sent as 42.
	 */
	public static InsereEnvioSolicitaProcedimentoIPSM getEnvioSolicitacaoProcIPSM(String guia, List<InsereExameEnvioSolicitaProcedimentoIPSM> procedimentos, ConfigSolicitarProcedimentosIPSM config, String filial, String xmlConfig, String requisicao, String nomePaciente) throws NumberFormatException, SQLException {
		InfoEnvioProcedimentoConsultaStatusAutorizacao info =  getInformacoesParaEnvioProcendimento(filial, requisicao);
		MedicoBean medicoBean = getMedicoBean(filial, info.getConselho(), info.getCrm(), info.getUf());
		 DadosConvenios dadosConvenio = ConvenioUtil.getDadosConvenios(filial, Integer.parseInt(info.getConvenio()));
		 Integer seq = Integer.parseInt(config.getSequenciaTransacao()) + 1;
		 // The configuration is saved under `Variaveis.filialPadrao`, not under the `filial`
		 // argument, and for the plan read from the requisition.
		 atualizaConfiguracaoSolicitacaoProcedimento(seq, xmlConfig, Variaveis.filialPadrao, info.getConvenio());
		 String codCBOS = validaCBOS(medicoBean.getCbo(), dadosConvenio);
		 FilialBean filialBean = getFilialBean(filial);
		InsereEnvioSolicitaProcedimentoIPSM insereDTO = new InsereEnvioSolicitaProcedimentoIPSM();
		insereDTO.setAtendimentoRN(info.isRecemNascido() ? "S" : "N");
		// Attendance character and transaction type are fixed values, and the standard version is
		// always "3.02.00".
		insereDTO.setCaraterAtendimento(BigInteger.ONE);
		insereDTO.setCbos(new BigInteger(codCBOS));
		insereDTO.setCNES(filialBean.getCnes());
		insereDTO.setCodigonaOperadora(config.getCodigoPrestador());
		insereDTO.setCodigoPrestadorNaOperadora(config.getCodigoPrestador());
		insereDTO.setConselhoProfissional(medicoBean.getConselho());
		// The doctor's CPF is sent with hyphens and dots removed. For example, "123.456.789-09"
		// becomes "12345678909". An empty CPF, or one made only of those marks, is sent as eleven
		// nines.
		insereDTO.setCpfContratadoSolicitado(!StringUtil.isEmpty(medicoBean.getCpf()) && 
				(!medicoBean.getCpf().replace("-", "").replace(".","").isEmpty()) ? 
						medicoBean.getCpf().replace("-","").replace(".", "") : "99999999999");
		// Registration date and request date both use the current moment. The hour is formatted
		// separately, so all three come from separate `new Date()` calls.
		insereDTO.setDataRegistroTransacao(Funcoes.formataData("yyyy-MM-dd", new Date()));
		insereDTO.setDataSolicitacao(Funcoes.formataData("yyyy-MM-dd", new Date()));
		insereDTO.setExames(procedimentos);
		insereDTO.setHoraRegistroTransacao(Funcoes.formataHora(new Date(), true));
		insereDTO.setIdentificadorBeneficiario(info.getMatricula());
		// Missing clinical data is sent as "Nada consta".
		insereDTO.setIndicacaoClinica(StringUtil.isEmpty(info.getDadosClinicos()) ? "Nada consta" : info.getDadosClinicos());
		insereDTO.setNomeBeneficiario(nomePaciente);
		insereDTO.setNomeContratadoExecutante(filialBean.getDescricao());
		insereDTO.setNomeContratadoSolicitado(medicoBean.getNome());
		insereDTO.setNomeProfissional(medicoBean.getNome());
		insereDTO.setNumeroCarteira(new BigInteger(info.getCartao()));
		insereDTO.setNumeroConselhoProfissional(new BigInteger(medicoBean.getCrm()));
		insereDTO.setNumeroGuiaPrestador(guia);
		insereDTO.setNumeroGuiaPrincipal(guia);
		insereDTO.setRegistroANS(config.getRegistroANS());
		insereDTO.setSequencialTransacao(new BigInteger(seq.toString()));
		insereDTO.setTipoTransacao("SOLICITACAO_PROCEDIMENTOS");
		insereDTO.setUf(medicoBean.getUf());
		insereDTO.setVersaoPadrao("3.02.00");
		return insereDTO;
	}

	private static FilialBean getFilialBean(String filialCodigo) {
		FilialBean filial = null;
		try {
			filial = (FilialBean) new FilialService().get(filialCodigo);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível carregar os dados da filial.\n"+e.getMessage(), e.getStackTrace());
		}
		return filial;
	}

	/**
	 * Reads the doctor keys, plan, clinical data, newborn flag, enrollment and card number of one
	 * requisition. If several rows come back, the last one wins. If none come back, or the query
	 * fails, the returned object keeps its default values.
	 */
	private static InfoEnvioProcedimentoConsultaStatusAutorizacao getInformacoesParaEnvioProcendimento(String filial, String requisicao) {
		InfoEnvioProcedimentoConsultaStatusAutorizacao info = new InfoEnvioProcedimentoConsultaStatusAutorizacao();
		StringBuilder bui = new StringBuilder();
		bui.append("select r.med_conselho as conselho, r.med_crm as crm, r.med_uf as uf, "); 
		bui.append(" r.con_codigo as convenio, r.req_dclinicos as dadosClinicos, r.req_neonato as recemNascido, ");
		bui.append(" r.req_matricula as matricula,  r.req_cartaoconvenio as cartao ");
		bui.append(" from requisicao r  ");
        bui.append("where r.fil_codigo = ").append(filial).append(" and r.req_codigo = ").append(requisicao);
		Statement st = Conexao.getStatement();
		try {
            if (st != null) {
            	ResultSet rs = Conexao.executeQuery(st, bui.toString());
                while (rs.next()){
                	info.setCartao(rs.getString("cartao"));
                	info.setMatricula(rs.getString("matricula"));
                	info.setConselho(rs.getString("conselho"));
                	info.setConvenio(rs.getString("convenio"));
                	info.setCrm(rs.getString("crm"));
                	info.setDadosClinicos(rs.getString("dadosClinicos"));
                	info.setRecemNascido(rs.getBoolean("recemNascido"));
                	info.setUf(rs.getString("uf"));
                }
            }
        }catch (Exception e) {
        	ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
        }
		return info;
	}

	/**
	 * Picks the CBO code to send. The doctor's own code, read from the "codigo" element of
	 * `medCBOS`, is used unless it is "0000.00" or empty. Otherwise the plan's "cbosPadrao" from
	 * its electronic-billing settings is used. Either code is converted by `Tiss.getCodigoCBO` for
	 * the TISS version named in "versaoArquivo", or for an empty description when the plan has no
	 * settings.
	 */
	private static String validaCBOS(String medCBOS, DadosConvenios dadosConvenio) {
		String retorno="";
		String CBOSmed = StringUtil.getValor(medCBOS, "codigo");
		String versaoTiss=!Funcoes.textoVazio(dadosConvenio.getFatEletronico()) ?  StringUtil.getValor(dadosConvenio.getFatEletronico(), "versaoArquivo") : "";
		if(!CBOSmed.equals("0000.00") && !Funcoes.textoVazio(CBOSmed)) {
			retorno  = Tiss.getCodigoCBO(CBOSmed, "", VersaoTiss.getVersaoPorDescricao(versaoTiss));
		}else {
			CBOS.CBO CBOSconv = CBOS.getDescCBO(StringUtil.getValor(dadosConvenio.getFatEletronico(), "cbosPadrao"));
			if(CBOSconv ==null) {
				// Null is returned when the plan's default CBO has no match in `CBOS`.
				return null;
			}
			retorno  = Tiss.getCodigoCBO("", CBOSconv.codigo, VersaoTiss.getVersaoPorDescricao(versaoTiss));
		}
		return retorno;
	}
	
	/**
	 * Loads the price table bean for a branch and plan. After any error it shows a message and
	 * returns null.
	 */
	public static TabelaPrecoExameBean getTabelaPrecoExameBean(String filial, String convenio) {
		TabelaPrecoExameBean tabela = null;
		try {
			tabela = (TabelaPrecoExameBean) new TabelaPrecoExameService().get(filial, convenio);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), 
					"Não foi possível carrega dados da tabela de preço exame.\n"+e.getMessage(), e.getStackTrace());
		}
		return tabela;
	}
	
	/**
	 * Looks up the doctor by branch, council, number and state. If the service throws
	 * ThreadDaoException, a message is shown and null is returned.
	 */
	private static MedicoBean getMedicoBean(String filial, String conselho, String crm, String uf) {
		MedicoBean medicoBean = null;
		HashMap<String, Object> chaves = new HashMap<>();
		chaves.put("fil_codigo", filial);
        chaves.put("med_conselho", conselho);
        chaves.put("med_crm", crm);
        chaves.put("med_uf", uf);
        try {
			medicoBean = (MedicoBean) new MedicoService().getBean(chaves);
		} catch (ThreadDaoException e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), 
					"Não foi possível carregar os dados do médico.\n"+e.getMessage(), e.getStackTrace());
		}
        return medicoBean;
	}

}
