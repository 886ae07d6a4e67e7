package evtevex.laboratorio.relatorios.recepcao;

import evtevex.comum.Acesso;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.service.relatorio.recepcao.RelatorioRequisicoesService;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import java.util.HashMap;
import java.util.Map;

public class RelatorioRequisicoes extends FrmRelPadrao implements ImprimirRelatorioListener {
	
   private static final String[] campoData = new String[]{"Requisição", "Coleta"};
   private static final String[] situacaoPago = new String[]{"Todas", "Em aberto", "Pago parcial", "Pago Total"};
   private static final String[] filtrarPorData = new String[]{"Imp. Laudo", "Imp. Mapa", "Imp. Etq. Coleta", "Imp. Etq. Triagem"};
   private static final String[] filtrosexo = new String[]{"Ambos", "Masculino", "Feminino"};
   private static final String[] campoDataTipoExames = new String[]{"Coleta", "Requisição"};
   /**
    * Saved-filter keys are looked up by report type. The map is static and starts empty, so a type
    * with no entry yields null at line 175.
    */
   private static Map<Integer,String> listaUltimoFiltro = new HashMap<>();
   
   /*Filtros para Relatórios da Recepção*/
   public static final long ACESSO_FILTRARESTACAO = Long.parseLong("0821100102");
   private static final long ACESSO_FILTRARCOLETA = Long.parseLong("0821100103");
   private static final long ACESSO_FILTRARDESTINO = Long.parseLong("0821100104");
   public static final long ACESSO_FILTRARUSUARIO = Long.parseLong("0821100105");

   /**
    * This field is static, so every open report window shares it. Each constructor call overwrites
    * it with its own tipoRel, and the static reads below see that value.
    */
   private static int tipoRelatorio = 1;
   
   /**
    * This field is static and is replaced by a new service on every construction.
    */
   private static RelatorioRequisicoesService service;
   
   public static final String[] camposImpressao = {
    	"qtdePaginasImpressasRequisicao"
    };

   public RelatorioRequisicoes(int tipoRel) {
      service = new RelatorioRequisicoesService();
      setName("RelatorioRequisicoes");
      // This runs before tipoRelatorio is assigned at line 43, so anything it reads from
      // tipoRelatorio still holds the value from the previous construction, or 1 on the first.
      this.listaParametros();
      tipoRelatorio = tipoRel;
      // Only the types listed here get a description bar. Any other tipoRel leaves it unset. The
      // chain is not in numeric order, but each branch matches one exact value.
      if (tipoRelatorio == 1) {
         this.montaBarraDescricao("Relatório de requisições", "Listagem das requisições realizadas no período", "relatorios/rel_requisicao.jpg");
      } else if (tipoRelatorio == 2) {
         this.montaBarraDescricao("Relatório de requisições a coletar", "Listagem das requisições a serem coletadas no período", "relatorios/rel_req_acoletar.jpg");
      } else if (tipoRelatorio == 3) {
    	  this.montaBarraDescricao("Relatório de requisições sem material", "Listagem das requisições sem material coletado no período", "relatorios/rel_req_sem_material.jpg");
      } else if (tipoRelatorio == 4) {
    	  this.montaBarraDescricao("Relatório de requisições coletadas", "Listagem das requisições com material coletado no período", "relatorios/rel_req_coletadas.jpg");
      } else if (tipoRelatorio == 5) {
    	  this.montaBarraDescricao("Relatório de requisições entregues", "Listagem das requisições entregues no período", "relatorios/rel_req_entregues.jpg");
      } else if (tipoRelatorio == 8) {
    	  this.montaBarraDescricao("Relatório de requisições impressas", "Listagem das requisições impressas no período", "relatorios/rel_requisicao_impressa.jpg");
      } else if (tipoRelatorio == 6) {
    	  this.montaBarraDescricao("Relatório de requisições por médico", "Listagem das requisições realizadas no período agrupada por médicos", "relatorios/rel_req_medicos.jpg");
      } else if (tipoRelatorio == 7) {
    	  this.montaBarraDescricao("Relatório de requisições por convênio", "Listagem das requisições realizadas no período agrupada por convênios", "relatorios/rel_req_convenio.jpg");
      } else if (tipoRelatorio == 9) {
    	  this.montaBarraDescricao("Relatório de requisições para avisar", "Listagem das requisições marcadas para avisar o paciente", "relatorios/rel_requisicao_avisar.jpg");
      } else if (tipoRelatorio == 10) {
    	  this.montaBarraDescricao("Relatório de requisições por usuário", "Listagem das requisições realizadas no período agrupada por usuários", "relatorios/rel_req_usuario.jpg");
      } else if (tipoRelatorio == 11) {
    	  this.montaBarraDescricao("Relatório de requisições para recoleta", "Listagem das requisições com o material marcado para recoleta", "relatorios/rel_recoleta.jpg");
      } else if (tipoRelatorio == 14) {
    	  this.montaBarraDescricao("Relatório de requisições em repetição", "Listagem das requisições com o exame marcado para repetição", "relatorios/rel_repeticao.jpg");
      } else if (tipoRelatorio == 12) {
    	  this.montaBarraDescricao("Relatório de requisições para triagem", "Listagem das requisições com os exames ainda não triados", "relatorios/rel_triagem_req_nao_triadas.jpg");
      } else if (tipoRelatorio == 13) {
    	  this.montaBarraDescricao("Relatório de requisições por paciente", "Listagem das requisições realizadas no período agrupada por pacientes", "relatorios/rel_recep_req_por_paciente.jpg");
      } else if (tipoRelatorio == 16) {
    	  this.montaBarraDescricao("Relatório de auditoria de produção", "Listagem das requisições para auditoria de produção", "relatorios/rel_auditoria_producao.jpg");
      } else if (tipoRelatorio == 15) {
    	  this.montaBarraDescricao("Relatório de requisições excluídas", "Listagem das requisições excluídas no período", "relatorios/rel_req_excluida.jpg");
      } else if (tipoRelatorio == 17) {
    	  this.montaBarraDescricao("Relatório de requisições para conferir", "Listagem das requisições para conferir no período", "relatorios/rel_req_conferir.jpg");
      } else if (tipoRelatorio == 18) {
    	  this.montaBarraDescricao("Relatório de requisições conferidas", "Listagem das requisições conferidas no período", "relatorios/rel_req_conferida.jpg");
      } else if (tipoRelatorio == 19) {
    	  this.montaBarraDescricao("Relatório de requisições em transporte", "Listagem das requisições com exames em transporte", "relatorios/rel_requisicao_transporte.jpg");
      }
      this.adicionaRelatorioListener(this);
      /* Filtros da Query*/
      this.adicionaItemFiltro("filtroFilial", "Filial", "filiais_postocoleta", "", 1, new String[]{"fil_codigo", "fil_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
      // The access check only gates report type 1. Every other type always shows the estação,
      // usuário, destino and coleta lookups.
      if (Acesso.getAcesso(ACESSO_FILTRARESTACAO) || RelatorioRequisicoes.tipoRelatorio != 1) {
         this.adicionaItemFiltro("filtroEstacao", "Estação", "estacoes", "", 1, new String[]{"est_codigo", "est_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
      }
      if (Acesso.getAcesso(ACESSO_FILTRARUSUARIO) || RelatorioRequisicoes.tipoRelatorio != 1) {
         this.adicionaItemFiltro("filtroUsuario", "Usuário", "usuario", " usr_inativo = false ", 1, new String[]{"usr_codigo", "usr_nome"}, new String[]{"Código", "Nome"}, new int[]{70, 0});
      }
      if (Acesso.getAcesso(ACESSO_FILTRARDESTINO) || RelatorioRequisicoes.tipoRelatorio != 1) {
         // This lookup is restricted to the default filial by appending its code to the where
         // clause.
         this.adicionaItemFiltro("filtroDestino", "Destino", "destino", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"des_codigo", "des_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
      }
      if (Acesso.getAcesso(ACESSO_FILTRARCOLETA) || RelatorioRequisicoes.tipoRelatorio != 1) {
         this.adicionaItemFiltro("filtroColeta", "Coleta", "coletas", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"col_codigo", "col_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
      }
      this.adicionaItemFiltro("filtroConvenio", "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"con_codigo", "con_fantasia"}, new String[]{"Código", "Fantasia"}, new int[]{70, 0});
      this.adicionaItemFiltroAvancado("filtroMedico", "Médico", "medico", "fil_codigo = " + Variaveis.filialPadrao, 4, new String[]{"med_conselho", "med_crm", "med_uf", "med_nome"}, new String[]{"Cons.", "Código", "UF", "Nome"}, new int[]{70, 70, 40, 0}, false, new int[]{0, 1, 2});
      this.adicionaItemFiltro("filtroExame", "Exame", "exames", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"exa_codigo", "exa_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
      this.adicionaItemFiltro("filtroSetor", "Setor", "setores", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"set_codigo", "set_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
      if(tipoRelatorio != 8){
    	  this.adicionaItemFiltro("filtroSituacaoRequisicao", "Situação", "situacao", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"sit_codigo", "sit_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
      }
      this.adicionaItemFiltro("filtroUnidadeSaude", "Unidade de Saúde", "unidadesaude", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"uns_codigo", "uns_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
      /* Interação de Parametros de Filtros*/
      if (tipoRelatorio == 12 || tipoRelatorio == 6) {
         // Types 12 and 6 use index 0 = "Requisição". Type 4 registers the same key at line 129
         // with index 0 = "Coleta", so the meaning of the index depends on the report type.
         this.adicionaFiltroCombo("campoDataRelatorio", "Campo Data:", campoData, 0);
      } 
      if(tipoRelatorio == 13){
	      // Filial types "A" and "V" get the patient lookup without the nome social column.
	      if(Variaveis.tipoFilialPadrao.equalsIgnoreCase("A") || Variaveis.tipoFilialPadrao.equalsIgnoreCase("V")){
	          this.adicionaItemFiltroAvancado("filtroPaciente", "Paciente", "paciente", "fil_codigo = " + Variaveis.filialPadrao, 2, new String[]{"pac_codigo", "pac_nome"}, new String[]{"Código", "Nome"}, new int[]{70, 0}, false, new int[]{70, 0});
	      }else{
	    	  this.adicionaItemFiltroAvancado("filtroPaciente", "Paciente", "paciente", "fil_codigo = " + Variaveis.filialPadrao, 2, new String[]{"pac_codigo", "pac_nome", "pac_nomesocial"}, new String[]{"Código", "Nome", "Nome Social"}, new int[]{70, 0, 0}, false, new int[]{70, 0});
	      }
		  
      }
      
      if(tipoRelatorio == 16){
    	  this.adicionaItemFiltro("filtroAla", "Ala", "alahospital", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"ala_codigo", "ala_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
    	  this.adicionaFiltroTexto("filtroQuarto", "Quarto:", 5);
    	  this.adicionaFiltroTexto("filtroLeito", "Leito:", 5);
    	  this.adicionaFiltroTexto("filtroProntuario", "Prontuário:", 120);
      }
      if(tipoRelatorio == 8){
    	  this.adicionaFiltroCombo("filtroPorData", "Data:", filtrarPorData, 0);
      }
      if(tipoRelatorio == 4){
    	  this.adicionaFiltroCombo("campoDataRelatorio", "Campo Data:", campoDataTipoExames, 0);
      }
      this.adicionaFiltroData("filtroDataInicial", "Data inicial:");
      this.adicionaFiltroData("filtroDataFinal", "Data final:");
      this.adicionaFiltroHora("filtroHoraInicial", "Hora inicial:");
      this.adicionaFiltroHora("filtroHoraFinal", "Hora final:");
      if (tipoRelatorio == 1 || tipoRelatorio == 9 || tipoRelatorio == 16) {
         this.adicionaFiltroCombo("filtroSituacao", "Situação:", situacao, 0);
      }
      // This list has 12 entries, with index 11 = "Req. + Adição".
      ordem = new String[]{"Código", "Data + Hora", "Nome Paciente", "Convênio", "Médico", "Estação", "Usuário", "Setor", "Filial + Requisição", "Estação + Usuário", "Cod.Paciente", "Req. + Adição"};
      // For type 3 only, "Usuário abertura" is appended as index 12.
      if(tipoRelatorio == 3 && ordem.length < 13){
    	  ordem = ArraysUtil.concatenar(ordem, new String[] {"Usuário abertura"});
      }
      // Type 1 defaults to the last entry. That is index 11, "Req. + Adição", because the append
      // above never applies to type 1. All other types default to index 0, "Código".
      this.adicionaFiltroCombo("ordemRelatorio", "Ordem:", ordem, RelatorioRequisicoes.tipoRelatorio == 1 ? ordem.length - 1 : 0);
      this.adicionaFiltroCombo("filtroSituacaoPago", "Sit. pgtos:", situacaoPago, 0);
      this.adicionaFiltroCombo("filtroSexo", "Sexo", filtrosexo, 0);
      adicionarFiltrosCheckTipoRelatorio(tipoRel);
      setModuloConfigurar(RelatorioRequisicoesService.getModuloConfigurar(tipoRelatorio));
      setModuloAcesso(RelatorioRequisicoesService.getModuloAcesso(tipoRelatorio));
      
      // Types 16, 8 and 1 are mutually exclusive, so at most one of the next three branches adds
      // fields.
      String[] camposFinal = campos;
      if(tipoRelatorio == 16){
    	  camposFinal = ArraysUtil.concatenar(campos, camposAuditoriaProducao);
      }
      if(tipoRelatorio == 8){
    	  camposFinal = ArraysUtil.concatenar(campos, camposImpressao);
      }
      if(tipoRelatorio == 1){
    	  camposFinal = ArraysUtil.concatenar(campos, new String[] {"motivoJustificativa", "motivoAlteracao"
        , "mediaTempoTotalColetaAteConferenciaExameRequisicao", "coletaIncorreta", "motivoColetaIncorreta"
        , "usuarioColetaIncorreta"});
      }
      // This branch builds from campos, not camposFinal. For a "V" filial it replaces any
      // type-specific fields added above. For example, type 1 would then lose motivoJustificativa
      // and the fields added with it.
      if(Variaveis.tipoFilialPadrao.equalsIgnoreCase("V")){
    	  camposFinal = ArraysUtil.concatenar(campos, new String[] {
        		"codigoEspecie",
                "descricaoEspecie",
                "codigoRaca",
                "descricaoRaca",
                "pelagem"});
      }
      // This step appends to camposFinal, so the filial questions are kept on top of whichever
      // branch applied.
      String[] perguntasFilial = RecepcaoUtil.getPerguntasFilial(Variaveis.filialPadrao);
      if(perguntasFilial.length > 0){
    	  camposFinal = ArraysUtil.concatenar(camposFinal, perguntasFilial);
      }
      setCamposConfigurador(camposFinal);
      
      // This restore runs last, after every filter and field has been registered. It only calls
      // carregarFiltros when a non-empty value comes back.
      String parametros = ParametrosUsuarios.getValor(listaUltimoFiltro.get(tipoRelatorio));
      if(!Funcoes.textoVazio(parametros)){
    	  carregarFiltros(parametros);
      }
   }
   
   /**
    * The parameter shadows the static tipoRelatorio. When called from the constructor, both hold
    * the same value, because line 43 runs before line 145.
    */
   public void adicionarFiltrosCheckTipoRelatorio(int tipoRelatorio){
       if (tipoRelatorio == 9) {
          this.adicionaFiltroCheck("filtroExameAvisarPaciente", "Mostrar exames para avisar", false);
       }
       this.adicionaFiltroCheck("deveGuia", "Sem pedido/guia", false);
       this.adicionaFiltroCheck("intervaloHora", "Intervalo de Hora", false);
       // This check mixes the static field (for 4) with the parameter (for 6). They only agree
       // while the static field equals the argument passed in.
       if (RelatorioRequisicoes.tipoRelatorio == 4 || tipoRelatorio == 6) {
          this.adicionaFiltroCheck("filtroSomenteNaoTriadas", "Somente não triadas", false);
       }
       // "Exames mesma situação" is left out for types 17, 18 and 19.
       if(tipoRelatorio != 17 && tipoRelatorio != 18 && tipoRelatorio != 19){
	       this.adicionaFiltroCheck("filtroTodosExamesMesmaSituacao", "Exames mesma situação", false);
       }
       this.adicionaFiltroCheck("filtroUrgente", "Urgente", false);
       this.adicionaFiltroCheck("filtroConsiderarRespostas", "Considerar resposta", false);
       // The printed-requisitions report (type 8) has no VIP filter. It also skips the situação
       // lookup at line 102.
       if (tipoRelatorio != 8) {
          this.adicionaFiltroCheck("filtroVIP", "Paciente VIP", false);
       }
       if (tipoRelatorio == 1) {
          this.adicionaFiltroCheck("filtroRequisicaoTaxas", "Requisições com Taxa(s)", false);
       }
       // "Resultados críticos" is hidden for types 2, 3, 11, 12, 15 and 19.
       if (!(tipoRelatorio == 3 || tipoRelatorio == 11 || tipoRelatorio == 12 || tipoRelatorio == 15 || tipoRelatorio == 2 || tipoRelatorio == 19)) {
          this.adicionaFiltroCheck("filtroResultadosCriticos", "Resultados críticos", false);
       }
       if (tipoRelatorio == 14) {
          this.adicionaFiltroCheck("requisicoesInterfaceamento", "Requisições Interfaceamento", false);
       }
       if (tipoRelatorio == 12) {
          this.adicionaFiltroCheck("apenasLoteExterno", "Apenas com lote para apoio", false);
       }
   }
}
