/*
 * Builds the specimen-collection view of lab requests for the Salux collection screen by turning
 * DAO query rows into DadosRequisicao objects with their exams attached. Callers first set the
 * filter, insurer list and sort order, and buscaDadosSalux packs them into a Registro for the DAO.
 * For one request row, getDadosRequisicao loads the insurer data for the default branch and maps
 * the patient and request fields. It then runs a separate exam query and maps each exam row
 * against its material. A further per-request SQL query decides whether collection labels were
 * already printed.
 */
package evtevex.service.recepcao.coletar;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExameRequisicao;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.recepcao.coletar.salux.ColetarMaterialSalux;
import evtevex.laboratorio.recepcao.coletar.salux.FiltroColetaSalux;
import evtevex.laboratorio.recepcao.util.DadosRequisicao;
import evtevex.model.dao.recepcao.coletar.ColetarMaterialSaluxDao;
import evtevex.util.ConvenioUtil;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class ColetarMaterialSaluxService {
	
	private ColetarMaterialSaluxDao dao = new ColetarMaterialSaluxDao();	
	private String situacoesConsiderarUrgente;
	private FiltroColetaSalux filtroColetaSalux;
	private Boolean ordemPorDataAlteracao;
	private String convenios;
	
	/**
	 * Uses whatever filter, insurer and sort state the setters left on this instance, so set them
	 * before calling.
	 */
	public List<DadosRequisicao> buscaDadosSalux(){
		return dao.buscaDados(getFiltros());
	}
	
	/**
	 * The key names here must match the ones the DAO reads from the Registro. The access flag is
	 * looked up again on every call, using a fixed code.
	 */
	private Registro getFiltros() {
		Registro registro = new Registro();
		registro.setValor("filtroColetaSalux", this.filtroColetaSalux );
		registro.setValor("convenios", this.convenios );
		registro.setValor("ordenarPorAlteracao", this.ordemPorDataAlteracao );
		registro.setValor("acesso", Acesso.getAcesso(Long.parseLong("0200600119")));
		return registro;
	}

	public Registro pesquisarRequisicaoPorCodigo(String codigoRequisicao) throws SQLException{
		return dao.pesquisarRequisicaoPorCodigo(codigoRequisicao);
	}
	
	public String getSituacoesConsiderarUrgente() {
		return situacoesConsiderarUrgente;
	}

	public void setSituacoesConsiderarUrgente(String situacoesConsiderarUrgente) {
		this.situacoesConsiderarUrgente = situacoesConsiderarUrgente;
	}
	
	public String getConvenios() {
		return convenios;
	}

	public void setConvenios(String convenios) {
		this.convenios = convenios;
	}
	
	public FiltroColetaSalux getFiltroColetaSalux() {
		return filtroColetaSalux;
	}

	public void setFiltroColetaSalux(FiltroColetaSalux filtroColetaSalux) {
		this.filtroColetaSalux = filtroColetaSalux;
	}
	
	public DadosRequisicao carregarDadosExameRequisicao(DadosRequisicao requisicao, boolean acesso, boolean ordenarSetor) throws SQLException {
		return dao.carregarDadosExamesRequisicao(requisicao, acesso, ordenarSetor);
	}

	public void setOrdemPorDataAlteracao(Boolean ordemPorDataAlteracao) {
		this.ordemPorDataAlteracao = ordemPorDataAlteracao;
	}

	/**
	 * con_codigo picks the insurer within Variaveis.filialPadrao. req_codigo is read as a string
	 * to query the exams and as an int by the request mapping.
	 */
	public DadosRequisicao getDadosRequisicao(Registro reg) throws SQLException, ParseException {

		DadosConvenios dadosConvenio = ConvenioUtil.getDadosConvenios(Variaveis.filialPadrao, reg.getInt("con_codigo"));
		DadosRequisicao dadosRequisicao = registoToDadosRequisicao(dadosConvenio, reg);

		List<Registro> exames = dao.pesquisarExamesPorRequisicao(reg.getString("req_codigo"));
		
		for(Registro exame : exames) {
			// Each exam row is added in the order the DAO returns it, and a null result from the
			// mapper is passed through unchanged.
			dadosRequisicao.adicionaExame(exameToDadosExameRequisicao(exame, dadosRequisicao.getCodigo()));
		}
		
		return dadosRequisicao;
	}

	/**
	 * Returns null when ExameUtil finds no material for mco_codigo, and then none of the fields
	 * below are set.
	 */
	private DadosExameRequisicao exameToDadosExameRequisicao(Registro exame, Integer codigoRequisicao) throws SQLException, ParseException {
		DadosExameRequisicao exameRequisicao = null;
		
		DadosMaterial dadosMaterial = ExameUtil.getDadosMaterial(Variaveis.filialPadrao,exame.getInt("mco_codigo"));
		
		
		if(dadosMaterial != null) {
			String situacao = exame.getString("exr_situacao");
			DadosExames dadosExame = ExameUtil.getDadosExame(Variaveis.filialPadrao,exame.getString("exa_codigo"),dadosMaterial);
			
			exameRequisicao = new DadosExameRequisicao(
					dadosExame,
				    dadosMaterial,
					exame.getString("usr_codmaterial"),
					exame.getDate("exr_datamaterial"),
					exame.getBoolean("exr_matexterno"),
					DBUtil.campoNull(exame.getString("exr_resposta")) ? "" :  exame.getString("exr_resposta"),
					DBUtil.campoNull(exame.getString("exr_situacao")) ? "" : exame.getString("exr_situacao"),
					Acesso.getAcesso(ColetarMaterialSalux.ACESSO_DESMARCAR_COLETADO) ? true : !Funcoes.textoVazio(exame.getString("exr_situacao")),
					exame.getBoolean("exr_urgente"),
					exame.getBoolean("etiquetaImpressa"),
					exame.getString("descricaoMaterial"),
					codigoRequisicao,
					exame.getString("notificacao")
			);  
	
			
			// A situation starting with "T", or a missing material date, clears the collector and
			// collection time and forces the exam to be editable. In that case the situation is
			// set to the raw column value, which may be null where the constructor used "".
			if((situacao != null && situacao.startsWith("T")) || DBUtil.campoNull(exame.getString("exr_datamaterial"))) {	
				exameRequisicao.setUsuarioColeta("");
				exameRequisicao.setDataHoraColeta(null);
				exameRequisicao.setSituacao(exame.getString("exr_situacao"));
				exameRequisicao.setPodeAlterar(true);
			}
		}
		
		return exameRequisicao;
	}

	/**
	 * The age text joins req_idade, a space and the unit from Tipos.tipoIdade. The current time is
	 * stamped as the moment the data was loaded.
	 */
	private DadosRequisicao registoToDadosRequisicao(DadosConvenios conv, Registro reg) throws ParseException {
		DadosRequisicao dadosRequisicao = new DadosRequisicao(
				reg.getInt("req_codigo"),
				reg.getString("pac_nome"),
				reg.getString("pac_nomesocial"),
				reg.getString("req_idade") + " " + Tipos.tipoIdade(reg.getString("req_anomes")),
				Tipos.tipoSexo(reg.getString("pac_sexo")),
				reg.getString("usr_codabertura"),
				conv,
				reg.getString("med_nome"),
				reg.getString("req_obs"),
				reg.getString("req_integracaohospital"),
				reg.getString("pac_foto"),
				reg.getString("pac_digital"),
				reg.getString("pac_obscoleta"),
				getRequisicaoPossuiEtiquetaColetaImpressa(reg.getInt("req_codigo")),
				new Date(),
				reg.getString("sit_descricao"),
				reg.getString("des_codigo"),
				reg.getDate("pac_datanasc"),
				reg.getDate("req_data"),
				reg.getString("req_dclinicos")
		);
		
		dadosRequisicao.setIdRequisicaoSalux(reg.getString("req_idsolicitacaosalux"));
		
		return dadosRequisicao;
	}

	/**
	 * Concatenating the int code into the SQL is what scopes the query to one request. A request
	 * with no exam rows yields true. Any exception is logged through ErrorLogger and also yields
	 * true.
	 */
	private boolean getRequisicaoPossuiEtiquetaColetaImpressa(int codigoRequisicao) {
		
		try {
			StringBuilder sql = new StringBuilder();
			sql.append(" select (case when (a.exr_dataetqcoleta is not null and a.usr_codetqcoleta is not null) then true else false end) as ").append("etiquetaImpressa");
			sql.append(" from examerequisicao a where a.req_codigo = ").append(codigoRequisicao);
			
			ResultSet resultSet = Conexao.executeQuery(Conexao.getStatement(), sql.toString());
			
			boolean possuiEtiquetaImpressa = true;
			
			// Only true when every exam of the request has its label printed
			while(resultSet.next() && possuiEtiquetaImpressa){
				possuiEtiquetaImpressa = resultSet.getBoolean("etiquetaImpressa");
			}
			return possuiEtiquetaImpressa;
			
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Erro ao buscar informação se a etiqueta de coleta já foi impressa.", e.getStackTrace());
		}
		
		return true;
		
	}
}
