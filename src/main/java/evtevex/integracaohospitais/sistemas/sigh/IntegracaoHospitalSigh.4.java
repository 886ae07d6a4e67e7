package evtevex.integracaohospitais.sistemas.sigh;

import evtevex.integracaohospitais.conexao.ConexaoIntegracaoHospitalServidor;
import evtevex.integracaohospitais.sistemas.AbstractIntegracaoHospital;
import evtevex.integracaohospitais.util.DadosErrosIntegracaoHospital;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;

public class IntegracaoHospitalSigh extends AbstractIntegracaoHospital {

  protected String xml;

  private static final Integer SITUACAO_SIGH_SOLICITADO = 1;
  protected static final boolean debug = Funcoes.arquivoExiste(System.getProperty("user.home") + "/debug.evtevex");

  public boolean excluiExame(Integer idLancamentoExame) throws Exception {
    StringBuilder buf = new StringBuilder();
    buf.append(" select sigh.f_exclui_exame(").append(idLancamentoExame).append(") ");
    if (debug) {
      System.out.println("Removendo da conta. " + buf.toString());
    }
    Statement st = ConexaoIntegracaoHospitalServidor.getStatement();
    try {
      ConexaoIntegracaoHospitalServidor.executeQuery(st, buf.toString());
    } finally {
      ConexaoIntegracaoHospitalServidor.fecharStatement(st);
    }
    return true;
  }

  public ResultSet getInformacoesPacienteSigh(Integer registroPaciente, String tipoAtendimento, String numeroAtendimento, Statement st, DadosErrosIntegracaoHospital errosEncontrados) throws Exception {
    StringBuilder buf = new StringBuilder();
    buf.append(" select fia.registro            as registroPaciente ");
    buf.append("       ,fia.nm_paciente         as nomePaciente ");
    buf.append("       ,fia.data_nasc           as dataNascimentoPaciente ");
    buf.append("       ,fia.sexo                as sexoPaciente ");
    buf.append("       ,fia.mae                 as maePaciente ");
    buf.append("       ,fia.tipo_end            as tipoEnderecoPaciente ");
    buf.append("       ,fia.cep                 as cepPaciente ");
    buf.append("       ,fia.tp_logradouro       as tipoLogradouroPaciente ");
    buf.append("       ,fia.logradouro          as logradouroPaciente ");
    buf.append("       ,fia.bairro_inicial      as bairroInicialPaciente ");
    buf.append("       ,fia.bairro_final        as bairroFinalPaciente ");
    buf.append("       ,fia.municipio           as municipioPaciente ");
    buf.append("       ,fia.uf                  as ufPaciente ");
    buf.append("       ,fia.numero              as numeroEnderecoPaciente ");
    buf.append("       ,fia.complemento         as complementoEnderecoPaciente ");
    buf.append("       ,fia.referencia          as referenciaEnderecoPaciente ");
    buf.append("       ,fia.email               as emailPaciente ");
    buf.append("       ,fia.rg                  as rgPaciente ");
    buf.append("       ,fia.cpf                 as cpfPaciente ");
    buf.append("       ,fia.numero_atendimento 	as numeroAtendimentoPaciente ");
    buf.append("       ,fia.nm_unidade          as unidadePaciente ");
    buf.append("       ,fia.nm_quarto           as quartoPaciente ");
    buf.append("       ,fia.nm_leito            as leitoPaciente ");
    buf.append("       ,fia.codigo_conv         as codigoConvenioPaciente ");
    buf.append("       ,fia.codigo_categoria		as codigoCategoriaPaciente ");
    buf.append("       ,fia.tipo_atend          as tipoAtendimentoPaciente ");
    buf.append("       ,fia.id_atendimento      as idAtendimentoPaciente ");
    buf.append("       ,pac.id_paciente 				as codigoPaciente ");
    buf.append("       ,pal.cartao_sus          as cartaoSus ");
    buf.append("  from sigh.v_cons_fias_abertas_").append(StringUtil.getValor(xml, "NomeIntegracao", true)).append(" fia ");
    buf.append("  join sigh.pacientes pac on fia.registro = pac.registro ");
    buf.append("  join sigh.v_cons_pacientes_laboratorio_").append(StringUtil.getValor(xml, "NomeIntegracao", true)).append(" pal on fia.registro = pal.registro ");
    buf.append(" where fia.registro = ").append(registroPaciente);
    // single quotes are doubled so the value cannot close the SQL literal
    buf.append("   and fia.tipo_atend = '").append(tipoAtendimento == null ? null : tipoAtendimento.replace("'", "''")).append("' ");
    buf.append("   and fia.numero_atendimento = ").append(numeroAtendimento == null ? null : getTextoSql(numeroAtendimento));
    ResultSet rs = ConexaoIntegracaoHospitalServidor.executeQuery(st, buf.toString());
    if (rs.next()) {
      return rs;
    }
    throw new Exception("Não foi possível encontrar os dados do paciente no sigh (registro paciente =" + registroPaciente + "). A fia pode ter sido fechada.");
  }

  public ResultSet getInformacoesConvenioCategoria(String codigoConvenio, String codigoCategoria, Statement st) throws Exception {
    StringBuilder buf = new StringBuilder();
    buf.append(" select codigo_conv 		  as codigoConvenio ");
    buf.append("       ,nm_fantasia 		  as descricaoConvenio ");
    buf.append("       ,codigo_categoria 	as codigoCategoria ");
    buf.append("       ,nm_categoria		    as descricaoCategoria ");
    buf.append("       ,CASE WHEN medicos_credenciados = 'T' THEN true ELSE false END as medicosCredenciados ");
    buf.append("  from sigh.v_cons_convenios_categorias_laboratorios ");
    if (codigoCategoria != null && codigoConvenio != null && !Funcoes.textoVazio(codigoCategoria) && !Funcoes.textoVazio(codigoConvenio)) {
      buf.append(" where codigo_conv = ").append(getTextoSql(codigoConvenio)).append(" and codigo_categoria = ").append(getTextoSql(codigoCategoria));
    } else {
      if (codigoCategoria != null && !Funcoes.textoVazio(codigoCategoria)) {
        buf.append(" where codigo_categoria = ").append(getTextoSql(codigoCategoria));
      } else if (codigoConvenio != null && !Funcoes.textoVazio(codigoConvenio)) {
        buf.append(" where codigo_conv = ").append(getTextoSql(codigoConvenio));
      }
    }
    return ConexaoIntegracaoHospitalServidor.executeQuery(st, buf.toString());
  }

  public ResultSet getInformacoesSetoresUnidades(Integer codigoSetor, Statement st) throws Exception {
    StringBuilder buf = new StringBuilder();
    buf.append(" select id_setor_posto as idSetor ");
    buf.append("       ,nm_setor_posto as nomeSetor ");
    buf.append("       ,nm_unidade     as nomeUnidade ");
    buf.append("  from sigh.v_cons_setores_unidades ");
    if (codigoSetor != null) {
      buf.append(" where id_setor_posto = ").append(codigoSetor);
    }
    ResultSet rs = ConexaoIntegracaoHospitalServidor.executeQuery(st, buf.toString());
    if (rs.next()) {
      return rs;
    }
    return null;
  }

  public String getCodigoPacienteSigh(String cpf, String rg, String nome, String nomeMae, Date dataNascimento, boolean isRecemNascido) throws Exception {
    StringBuilder buf = new StringBuilder();
    buf.append(" select registro ");
    buf.append("  from sigh.v_cons_pacientes_laboratorio_").append(StringUtil.getValor(xml, "NomeIntegracao", true));
    buf.append(" where nm_paciente = ").append(getTextoSql(StringUtil.removerAcentos(nome).toUpperCase().trim()));
    StringBuilder where = new StringBuilder();
    if (nomeMae != null && dataNascimento != null && !Funcoes.textoVazio(nomeMae)) {
      where.append(" and data_nasc = ").append(getTextoSql(Funcoes.formataData("yyyy-MM-dd", dataNascimento)));
      where.append(" and mae = ").append(getTextoSql(StringUtil.removerAcentos(nomeMae.trim()).toUpperCase()));
    }
    String tmp = null;
    if (cpf != null) {
      tmp = Funcoes.limpaCampos(cpf, ".", "-");
    }
    if (tmp != null && !Funcoes.textoVazio(tmp)) {
      where.append(" and cpf = ").append(getTextoSql(Funcoes.limpaCampos(tmp, ".", "-")));
    }
    tmp = null;
    if (rg != null) {
      tmp = Funcoes.limpaCampos(rg, ".", "-");
    }
    if (tmp != null && !Funcoes.textoVazio(tmp)) {
      where.append(" and rg = ").append(getTextoSql(tmp));
    }
    if (where.length() > 0) {
      buf.append(where.toString());
    }
    if (debug) {
      System.out.println(buf.toString());
    }
    Statement st = ConexaoIntegracaoHospitalServidor.getStatement();
    try {
      ResultSet rs = ConexaoIntegracaoHospitalServidor.executeQuery(st, buf.toString());
      if (!rs.next()) {
        return null;
      }
      return rs.getString("registro");
    } finally {
      ConexaoIntegracaoHospitalServidor.fecharStatement(st);
    }
  }

  public ResultSet getExamesRequisicoesLaboratorio(Statement st) throws Exception {
    StringBuilder buf = new StringBuilder();
    buf.append(" select req.id_requisicao_laboratorio as idRequisicao ");
    buf.append("       ,req.cod_paciente_requisicao_exame as codigoPacienteRequisicaoExame ");
    buf.append("       ,req.registro_paciente as registroPaciente ");
    buf.append("       ,req.tipo_atendimento as tipoAtendimento ");
    buf.append("       ,req.numero_prescricao_atend as numeroPrescricaoAtendimento ");
    buf.append("       ,req.numero_prescricao_interno as numeroPrescricaoInterno ");
    buf.append("       ,req.codigo_exame as codigoExame ");
    buf.append("       ,req.data_coletado as dataColetado ");
    buf.append("       ,req.hora_coletado as horaColetado ");
    buf.append("       ,req.dt_validade_inicio_prescr as dataValidadeInicioPrescricao ");
    buf.append("       ,req.hr_validade_inicio_prescr as horaValidadeInicioPrescricao ");
    buf.append("       ,req.urgencia as urgencia ");
    buf.append("       ,COALESCE(req.observacao_exame, '') as observacaoExame ");
    buf.append("       ,COALESCE(req.observacao_status, '') as observacaoStatus ");
    buf.append("       ,req.status ");
    buf.append("       ,req.cod_usuario_criacao as codigoUsuarioCriacao ");
    buf.append("       ,req.data_hora_criacao as dataHoraCriacao ");
    buf.append("       ,req.cod_usuario_atualizacao as codigoUsuarioAtualizacao ");
    buf.append("       ,req.data_hora_atualizacao as dataHoraAtualizacao ");
    buf.append("       ,req.cod_usuario_exclusao as codigoUsuarioExclusao ");
    buf.append("       ,req.data_hora_exclusao as dataHoraExclusao ");
    buf.append("       ,req.ativo ");
    buf.append("       ,req.conselho_med_solicitante as conselhoMedicoSolicitante ");
    buf.append("       ,req.nro_conselho_med_solicitante as numeroConselhoMedicoSolicitante ");
    buf.append("       ,req.uf_med_solicitante as ufMedicoSolicitante ");
    buf.append("       ,req.data_solicitacao as dataSolicitacao ");
    buf.append("       ,req.hora_solicitacao as horaSolicitacao ");
    buf.append("       ,req.nm_unidade_atendimento as unidadeAtendimento ");
    buf.append("       ,set.id_setor_posto as idSetorPosto ");
    buf.append("       ,COALESCE(req.requisicao_rn, false) as recemNascido ");
    buf.append("       ,COALESCE(req.nome_rn, '') as nomeRecemNascido ");
    buf.append("       ,(select a.login || ' - ' || a.funcionario_prestador from sigh.v_usuarios_prestadores a where a.id_usuario = req.cod_usuario_criacao) as transcritor ");
    buf.append("       ,req.numero_guia as numeroGuia ");
    buf.append("       ,req.matricula ");
    buf.append("       ,req.data_validade_matricula as dataValidadeMatricula ");
    buf.append("       ,req.numero_atendimento as numeroAtendimento ");
    buf.append("   from sigh.requisicoes_laboratorios req ");
    buf.append("   left join sigh.unidades uni on req.nm_unidade_atendimento = uni.nm_unidade ");
    buf.append("   left join sigh.setores_postos set on uni.id_unidade = set.cod_unidade ");
    buf.append("  where req.status = ").append(SITUACAO_SIGH_SOLICITADO);
    buf.append("  order by req.numero_prescricao_interno ");
    return ConexaoIntegracaoHospitalServidor.executeQuery(st, buf.toString());
  }
}
