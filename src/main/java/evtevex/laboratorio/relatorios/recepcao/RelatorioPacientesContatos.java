/*
 * Builds the contacts report: a filter form that lists the patients of the selected branches, or
 * companies or animals depending on Variaveis.tipoFilialPadrao, with one output line per contact.
 * The constructor registers the filters and the form itself as print listener. imprimirPressionado
 * validates the filter values, turns the selections into one SQL query, and reads each patient row
 * into the column order of campos. For each patient it calls getContatos on a second statement and
 * repeats the row once per contact. It then loads the stored layout and hands the rows and a
 * summary of the filters to Gerador. Every name in campos is read back from the main query by its
 * alias, so the select list and campos must stay in step.
 */
package evtevex.laboratorio.relatorios.recepcao;

import evtevex.comum.Conexao;
import evtevex.comum.ConstantesGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RelatorioPacientesContatos extends FrmRelPadrao implements ImprimirRelatorioListener {
  /**
   * The only report type defined here; tipoRelatorio is set to it both at field initialisation and
   * in the constructor, so every tipoRelatorio == TIPO_CADASTRO check below takes the cadastro
   * branch.
   */
  public static int TIPO_CADASTRO = 1;
  
  private int tipoRelatorio = TIPO_CADASTRO;
  
  private final String[] estados = ArraysUtil.concatenar(
          new String[] { "Todos" }, ConstantesGerais.ESTADOS);
  
  /**
   * imprimirPressionado matches these labels by their exact text when building the order by
   * clause; "Código", or any label that no branch matches, falls through to ordering by
   * pac_codigo.
   */
  private final String[] ordem = { "Código", "Nome", "Cidade", "Estado", "Cidade/UF", "CPF", "CNPJ"};

  /**
   * The selected index drives the filter: 1 keeps rows where pac_proibido is false or null, 2
   * keeps rows where it is true, and 0 adds no condition; the label text itself is sent to the
   * report as filtroProibido.
   */
  private final String[] proibido = { "Todas", "Liberadas", "Proibidas"};    
  
  private final String[] fumanteDiabetico = new String[]{"Sim", "Não", "Não informado", "Todos"};
  
  private final long ACESSO_CONFIGURAR_CADASTRO = Long.parseLong("0824000101");
  
  /**
   * Each of these keys names one filter when it is registered with the base form and when its
   * value is read back, so a registration and its reads must use the same constant.
   */
  private final String FILTRO_FILIAL = "filtroFilial";
  
  private final String FILTRO_CIDADE = "filtroCidade";
  
  private final String FILTRO_ESTADO = "filtroEstado";
  
  private final String FILTRO_BAIRRO = "filtroBairro";
  
  private final String FILTRO_PACIENTE = "filtroPaciente";
  
  private final String FILTRO_CONVENIO = "filtroConvenio";
  
  private final String FILTRO_DATA_INICIAL = "filtroDataCadastroInicial";
  
  private final String FILTRO_DATA_FINAL = "filtroDataCadastroFinal";
  
  private final String FILTRO_DIA_NASCIMENTO = "filtroDiaNascimento";
  
  private final String FILTRO_MES_NASCIMENTO = "filtroMesNascimento";
  
  private final String FILTRO_ANO_NASCIMENTO = "filtroAnoNascimento";
  
  private final String FILTRO_DDD = "filtroDDD";
  
  private final String FILTRO_MALADIRETA = "filtroMala";
  
  private final String FILTRO_PROIBIDO = "filtroProibido";
  
  private final String FILTRO_VIP = "filtroVIP";
  
  private final String FILTRO_ORDEM = "ordemRelatorio";
  
  private final String FILTRO_INTERVALO_ANIVERSARIO = "filtroAniversario";
  
  private final String FILTRO_DIA_NASCIMENTO2 = "filtroDiaNascimento2";
  
  private final String FILTRO_MES_NASCIMENTO2 = "filtroMesNascimento2";  
  
  private final String FILTRO_EMAIL = "filtroEmail";
  
  private final String FILTRO_FUMANTE = "filtroFumante";
  
  private final String FILTRO_DIABETICO = "filtroDiabetico";
  
  /**
   * Column list for the grid model, the report configurator and the per-row reads: each name is
   * fetched with rs.getObject or rs.getString by name, so the main select must expose a column
   * with that alias. Contact names near the end are also the targets that getContatos rows
   * overwrite.
   */
  protected static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[] { 
        "codigoPaciente", "nomePaciente", "nomeSocialPaciente", "sexoPaciente", "dataNascimentoPaciente", "vipPaciente", 
        "grupoSanguineoPaciente", "fatorRhPaciente", "fatorDuPaciente", "corPaciente", "observacaoPaciente", "dadoClinicoPaciente", 
        "pesoPaciente", "alturaPaciente", "matriculaConvenioPaciente", "titularConvenioPaciente", "profissaoPaciente", "fumantePaciente",
        "diabeticoPaciente", "rgPaciente", "cpfPaciente", "estadoCivilPaciente", "numeroFilhosPaciente", "dataHoraPaciente",
        "dumPaciente", "faxPaciente", "celularPaciente", "foneComercialPaciente", "fonePaciente", "cepPaciente", "complementoPaciente",
        "enderecoPaciente", "emailPaciente", "anoMesIdadePaciente", "idadePaciente", "foneContatoPaciente", "idadePaciente", "maePaciente",
        "paiPaciente", "malaDiretaPaciente", "senhaWebPaciente", "codigoCidade", "descricaoCidade", "estadoCidade", "codigoBairro",
        "descricaoBairro", "codigoConvenio", "razaoSocialConvenio", "fantasiaConvenio", "cnpjConvenio","tipoPagamentoConvenio", 
        "faturarFaltaMaterialConvenio", "habilitarDescontoConvenio","multaConvenio", "moraConvenio", "faturarFiliaisConvenio",
        "quantidade1ViaConvenio","numeroExamesConvenio", "viasFaturaConvenio", "imprimirBloquetoConvenio","quantidade2ViaConvenio",
        "tipoCalculoFaturaConvenio","percentualBalcaoConvenio", "cobrarExameBalcaoConvenio", "inscricaoEstadualConvenio", 
        "titularDependenteConvenio","mascaraCarteiraConvenio","contatoConvenio","obrigaMatriculaConvenio",
        "cepConvenio","complementoConvenio","enderecoConvenio","cepCobrancaConvenio","complementoCobrancaConvenio",
        "enderecoCobrancaConvenio","faxConvenio","foneConvenio","valorFilmeConvenio","valorCHConvenio","siteConvenio",
        "email2Convenio","email1Convenio","tipoCalculoCHConvenio", "percentualAcrescimoConvenio","inscricaoMunicipalConvenio",
        "percentualBonusConvenio", "senhaWebConvenio", "proibidoWebConvenio", "obrigaValidadeGuiaConvenio", "obrigaGuiaConvenio", 
        "diasValidadeGuia", "ordemFaturaConvenio", "cobrarMateriaisConvenio", "numeroEnderecoPaciente", "numeroEnderecoCobrancaPaciente",
        "numeroEnderecoConvenio", "numeroEnderecoCobrancaConvenio", "numeroEnderecoMedico", "tipoLogradouroPaciente", "tipoLogradouroCobrancaPaciente",
        "tipoLogradouroConvenio", "tipoLogradouroCobrancaConvenio", "tipoLogradouroMedico", "generoPaciente", "conselhoMedico", 
        "crmMedico", "ufMedico", "nomeMedico", "abreviaturaMedico", "tipoMedico", "comissaoMedico", "cepMedico", "complementoMedico", 
        "enderecoMedico", "celularMedico", "faxMedico", "foneMedico", "emailMedico", "siteMedico", "senhaWebMedico",         
        "codigoCidadeMedico", "descricaoCidadeMedico", "estadoCidadeMedico", "codigoBairroMedico","descricaoBairroMedico", 
        "codigoBairroCobranca", "descricaoBairroCobranca", "codigoCidadeCobranca", "descricaoCidadeCobranca",
        "razaoSocialEmpresa", "cnpjEmpresa", "ieEmpresa", "proprietarioAnimal","sifEmpresa", "enderecoCobranca", "complementoCobranca", 
        "cepCobranca", "foneCobranca", "responsavelCobranca", "codigoEspecieAnimal", "descricaoEspecieAnimal", "codigoRacaAnimal", "descricaoRacaAnimal", 
        "pelagemAnimal", "codigoContato", "fantasiaContato", "razaoSocialContato", "responsavelContato", "cargoContato", "emailContato", "foneContato", "celularContato", 
        "enderecoContato", "tipoContato", "complementoContato", "bairroContato", "nomeCidadeContato", "cepContato", "cnpjContato", "ieContato",
        "descricaoBairroContato", "UFCidadeContato" });  
  
  /**
   * Static so the access code is available without building the form; imprimirPressionado also
   * uses it as rel_codigo to load the stored report layout.
   */
  public static long getModuloAcesso() {
    return Long.parseLong("0824000100");
  }
  
  /**
   * Passed to setModuloConfigurar in the constructor.
   */
  public static long getModuloConfigurar() {
    return Long.parseLong("0824000101");
  }  
  
  /**
   * Registers every filter with the base form. The set of filters depends on
   * Variaveis.tipoFilialPadrao, and imprimirPressionado reads only the filters registered under
   * the same branch-type conditions.
   */
  public RelatorioPacientesContatos() {
    setName("RelatorioPacientesContatos");
    tipoRelatorio = TIPO_CADASTRO;
    
    String[] meses = ArraysUtil.concatenar(new String[] { " " }, ConstantesGerais.MESES_ANO);

    // Chooses the title, description and image for "C" (patients), "A" (companies) and "V"
    // (animals); any other branch type gets no description bar.
    if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("C")) {
      montaBarraDescricao("Relatório de contatos por pacientes", "Listagem dos contatos informados nos pacientes cadastrados", 
              "relatorios/rel_contato_paciente.jpg");
    } else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
      montaBarraDescricao("Relatório de contatos por empresas", "Listagem dos contatos informados nas empresas cadastradas", 
              "relatorios/rel_contato_empresa.jpg");
    } else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("V")) {
      montaBarraDescricao("Relatório de contatos por animais", "Listagem dos contatos informados nos animais cadastrados",
              "relatorios/rel_contato_animal.jpg");      
    }

    // Registers this form so the base form calls imprimirPressionado when printing is requested.
    adicionaRelatorioListener(this);
    // The branch list is not restricted, while the city, district, health-plan and patient lookups
    // are restricted to the current branch through fil_codigo = Variaveis.filialPadrao.
    adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[] { "fil_codigo", "fil_descricao" },
            new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
    adicionaItemFiltro(FILTRO_CIDADE, "Cidade", "cidades", "fil_codigo = " + Variaveis.filialPadrao, 1,
            new String[] { "cid_codigo", "cid_nome" }, new String[] { "Código", "Nome" }, new int[] { 70, 0 });
    adicionaItemFiltro(FILTRO_BAIRRO, "Bairro", "bairro", "fil_codigo = " + Variaveis.filialPadrao, 1,
            new String[] { "bai_codigo", "bai_descricao" }, new String[] { "Código", "Nome"}, new int[] { 70, 0 });
    adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1,
            new String[] { "con_codigo", "con_fantasia" }, new String[] { "Código", "Fantasia"}, new int[] { 70, 0 });
    // For "A" the patient lookup is labelled as companies and shows two columns; otherwise it
    // shows code, name and social name, which is why its width array has three entries.
    if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
      adicionaItemFiltroAvancado(FILTRO_PACIENTE, "Empresa", "paciente", "fil_codigo = " + Variaveis.filialPadrao, 2,
              new String[] { "pac_codigo", "pac_nome" }, new String[] { "Código", "Fantasia"}, new int[] { 70, 0 }, false,
              new int[] { 70, 0 });      
    } else {    
      adicionaItemFiltroAvancado(FILTRO_PACIENTE, "Paciente", "paciente", "fil_codigo = " + Variaveis.filialPadrao, 2,
              new String[] { "pac_codigo", "pac_nome", "pac_nomesocial" }, new String[] { "Código", "Nome", "Nome Social"}, new int[] { 70, 0, 0 }, false,
              new int[] { 70, 0 });
    }
    if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("C")) {
      adicionaFiltroCombo(FILTRO_FUMANTE, "Fumante: ", fumanteDiabetico, 3);
      adicionaFiltroCombo(FILTRO_DIABETICO, "Diabético: ", fumanteDiabetico, 3);
    }
    adicionaFiltroData(FILTRO_DATA_INICIAL, "Dt.Cad. Inicial:");
    adicionaFiltroData(FILTRO_DATA_FINAL, "Dt.Cad. Final:");
    adicionaFiltroTexto(FILTRO_DDD, "DDD inicial:", 12);
    adicionaFiltroCombo(FILTRO_ESTADO, "Estado:", estados, 0);
    // The situation combo is registered only under this condition, and the print code reads it
    // only under the same condition.
    if ((tipoRelatorio == TIPO_CADASTRO) && (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A"))) {
      adicionaFiltroCombo(FILTRO_PROIBIDO, "Situação:", proibido, 0);
    }
    adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);    
    // The VIP and e-mail checkboxes change only their label with the branch type; both are read
    // for every type.
    adicionaFiltroCheck(FILTRO_VIP, Variaveis.tipoFilialPadrao.equals("A") ? "Empresa VIP" : "Paciente VIP", false);
    adicionaFiltroCheck(FILTRO_EMAIL, Variaveis.tipoFilialPadrao.equals("A") ? "Empresa com e-mail" : "Paciente com e-mail", false);
    
    // Hands the access and configuration codes and the campos list to the base form for its
    // configurator.
    setModuloConfigurar(getModuloConfigurar());
    setModuloAcesso(getModuloAcesso());
    setCamposConfigurador(campos);    
  }
  
  /**
   * Validates the filters, builds and runs the patient query, expands each patient into one row
   * per contact, and opens the stored layout in preview. Each validation failure shows a message,
   * re-enables the print button and returns before any statement is opened. Empty input is
   * accepted and simply adds no condition. After validation, every path resets the cursor at the
   * end: an empty result gives a warning, a missing layout only re-enables the button, and
   * exceptions are shown through ErrorLogger.
   */
  @Override
  public void imprimirPressionado() {
    getFiltroCheck(FILTRO_INTERVALO_ANIVERSARIO);
    // A blank day passes; a non-numeric day or one above 31 is rejected. For example, "32" shows
    // "Dia inválido".
    if (!Funcoes.textoVazio(getFiltroNumero(FILTRO_DIA_NASCIMENTO)) && ((!Funcoes.isNumeric(getFiltroNumero(FILTRO_DIA_NASCIMENTO))) || (Integer.parseInt(getFiltroNumero(FILTRO_DIA_NASCIMENTO))> 31))) {
      Funcoes.mensagem(this, "Dia inválido", Funcoes.MENSAGEM_ERRO);
      habilitaBotaoImprimir(true);
      return;
    } else if (!Funcoes.textoVazio(getFiltroNumero(FILTRO_ANO_NASCIMENTO)) && (!Funcoes.isNumeric(getFiltroNumero(FILTRO_ANO_NASCIMENTO)))) {
      Funcoes.mensagem(this, "Ano inválido", Funcoes.MENSAGEM_ERRO);
      habilitaBotaoImprimir(true);
      return;
    } else {
      // Dates are checked only when filled in; the query building below checks the same conditions
      // again, so only valid dates ever reach the SQL.
      if (tipoRelatorio == TIPO_CADASTRO) {
        if (!Funcoes.textoVazio(getFiltroData(FILTRO_DATA_INICIAL)) && (!Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL)))) {
          Funcoes.mensagem(this, "Data de cadastro inicial inválida", Funcoes.MENSAGEM_ERRO);
          habilitaBotaoImprimir(true);
          return;
        } else if (!Funcoes.textoVazio(getFiltroData(FILTRO_DATA_FINAL)) && (!Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL)))) {
          Funcoes.mensagem(this, "Data de cadastro final inválida", Funcoes.MENSAGEM_ERRO);
          habilitaBotaoImprimir(true);
          return;
        }
      }
    }
    // Two statements are needed because getContatos runs a query for each patient while the main
    // ResultSet is still being read. Running it on st would close that ResultSet, since JDBC
    // closes a statement's current result when the statement runs again.
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    Statement st = Conexao.getStatement();
    Statement st2 = Conexao.getStatement();
    try {
      // Each alias below must match a name in campos, since rows are read by alias in the loop
      // further down.
      StringBuilder buf = new StringBuilder("select a.pac_codigo as codigoPaciente, ");
      
      buf.append("a.pac_nome as nomePaciente, ");
      buf.append("a.pac_nomesocial as nomeSocialPaciente, ");
      buf.append("a.pac_sexo as sexoPaciente, ");
      buf.append("a.pac_datanasc as dataNascimentoPaciente, ");
      buf.append("a.pac_vip as vipPaciente, ");
      buf.append("a.pac_grpsangue as grupoSanguineoPaciente, ");
      buf.append("a.pac_fatorrh as fatorRhPaciente, ");
      buf.append("a.pac_fatordu as fatorDuPaciente, ");
      buf.append("a.pac_cor as corPaciente, ");
      buf.append("a.pac_observ as observacaoPaciente, ");
      buf.append("a.pac_dadoclinico as dadoClinicoPaciente, ");
      buf.append("a.pac_peso as pesoPaciente, ");
      buf.append("a.pac_altura as alturaPaciente, ");
      buf.append("a.pac_matricconv as matriculaConvenioPaciente, ");
      buf.append("a.pac_titularconv as titularConvenioPaciente, ");
      buf.append("a.pac_profissao as profissaoPaciente, ");
      buf.append("a.pac_fumante as fumantePaciente, ");
      buf.append("a.pac_diabetico as diabeticoPaciente, ");
      buf.append("a.pac_rg as rgPaciente, ");
      buf.append("a.pac_cpf as cpfPaciente, ");
      buf.append("a.pac_estcivil as estadoCivilPaciente, ");
      buf.append("a.pac_numfilho as numeroFilhosPaciente, ");
      buf.append("a.pac_datahora as dataHoraPaciente, ");
      buf.append("a.pac_dum as dumPaciente, ");
      buf.append("a.pac_fax as faxPaciente, ");
      buf.append("a.pac_celular as celularPaciente, ");
      buf.append("a.pac_fonecomercial as foneComercialPaciente, ");
      buf.append("a.pac_fone as fonePaciente, ");
      buf.append("a.pac_cep as cepPaciente, ");
      buf.append("a.pac_complemento as complementoPaciente, ");
      buf.append("a.pac_endereco as enderecoPaciente, ");
      buf.append("a.pac_numeroendereco as numeroEnderecoPaciente, ");
      buf.append("a.pac_tipologradouroendereco as tipoLogradouroPaciente, ");
      buf.append("a.pac_email as emailPaciente, ");
      buf.append("a.pac_anomes as anoMesIdadePaciente, ");
      buf.append("a.pac_idade as idadePaciente, ");
      buf.append("a.pac_fonecontato as foneContatoPaciente, ");
      buf.append("a.pac_idade as idadePaciente, ");
      buf.append("a.pac_mae as maePaciente, ");
      buf.append("a.pac_pai as paiPaciente, ");
      buf.append("a.pac_maladireta as malaDiretaPaciente, ");
      buf.append("a.pac_senhaweb as senhaWebPaciente, ");
      buf.append("b.cid_codigo as codigoCidade, ");
      buf.append("b.cid_nome as descricaoCidade, ");
      buf.append("b.cid_uf as estadoCidade, ");
      buf.append("c.bai_codigo as codigoBairro, ");
      buf.append("c.bai_descricao as descricaoBairro, ");
      buf.append("d.con_codigo as codigoConvenio, ");
      buf.append("d.con_razao as razaoSocialConvenio, ");
      buf.append("d.con_fantasia as fantasiaConvenio, ");
      buf.append("d.con_cnpjcpf as cnpjConvenio, ");
      buf.append("d.con_tppgto as tipoPagamentoConvenio, ");
      buf.append("d.con_fatfmaterial as faturarFaltaMaterialConvenio, ");
      buf.append("d.con_descexame as habilitarDescontoConvenio, ");
      buf.append("d.con_multa as multaConvenio, ");
      buf.append("d.con_mora as moraConvenio, ");
      buf.append("d.con_fatfiliais as faturarFiliaisConvenio, ");
      buf.append("d.con_nr1via as quantidade1ViaConvenio, ");
      buf.append("d.con_nrexames as numeroExamesConvenio, ");
      buf.append("d.con_viasfatura as viasFaturaConvenio, ");
      buf.append("d.con_impbloqueto as imprimirBloquetoConvenio, ");
      buf.append("d.con_nr2via as quantidade2ViaConvenio, ");
      buf.append("d.con_tpcalcfatu as tipoCalculoFaturaConvenio, ");
      buf.append("d.con_percpgto as percentualBalcaoConvenio, ");
      buf.append("d.con_cobrexame as cobrarExameBalcaoConvenio,");
      buf.append("d.con_inscrest as inscricaoEstadualConvenio, ");
      buf.append("d.con_titdep as titularDependenteConvenio,");
      buf.append("d.con_maskcart as mascaraCarteiraConvenio, ");
      buf.append("d.con_contato as contatoConvenio, ");
      buf.append("d.con_informarmat as obrigaMatriculaConvenio, ");  
      buf.append("d.con_cep as cepConvenio, ");
      buf.append("d.con_complemento as complementoConvenio, ");
      buf.append("d.con_endereco as enderecoConvenio, ");
      buf.append("d.con_numeroendereco as numeroEnderecoConvenio, ");
      buf.append("d.con_tipologradouroendereco as tipoLogradouroConvenio, ");      
      buf.append("d.con_cepcobranca as cepCobrancaConvenio, ");
      buf.append("d.con_complcobranca as complementoCobrancaConvenio, ");
      buf.append("d.con_endcobranca as enderecoCobrancaConvenio, ");
      buf.append("d.con_numeroendcobranca as numeroEnderecoCobrancaConvenio, ");
      buf.append("d.con_tipologradouroendcobranca as tipoLogradouroCobrancaConvenio, ");
      buf.append("d.con_fax as faxConvenio, ");
      buf.append("d.con_fone as foneConvenio, ");
      buf.append("d.con_valorfilme as valorFilmeConvenio, ");
      buf.append("d.con_valorch as valorCHConvenio, ");
      buf.append("d.con_site as siteConvenio, ");
      buf.append("d.con_email2 as email2Convenio, ");
      buf.append("d.con_email1 as email1Convenio, ");
      buf.append("d.con_tpcalcch as tipoCalculoCHConvenio, ");
      buf.append("d.con_inscmunic as inscricaoMunicipalConvenio, ");
      buf.append("d.con_bonus as percentualBonusConvenio, ");
      buf.append("d.con_acrescimo as percentualAcrescimoConvenio, ");
      buf.append("d.con_senhaweb as senhaWebConvenio, ");
      buf.append("d.con_proibidoweb as proibidoWebConvenio, ");
      buf.append("d.con_validadeguia as obrigaValidadeGuiaConvenio, ");
      buf.append("d.con_codigoguia as obrigaGuiaConvenio, ");
      buf.append("d.con_diasvalidade as diasValidadeGuia, ");
      buf.append("d.con_ordemfatura as ordemFaturaConvenio, ");
      buf.append("d.con_cobrmaterial as cobrarMateriaisConvenio, ");      
      buf.append("e.med_conselho as conselhoMedico, ");
      buf.append("e.med_crm as crmMedico, ");
      buf.append("e.cid_codigo as codigoCidadeMedico, ");
      buf.append("e.med_uf as ufMedico, ");
      buf.append("e.med_nome as nomeMedico, ");
      buf.append("e.med_abrev as abreviaturaMedico, ");
      buf.append("e.med_tipo as tipoMedico, ");
      buf.append("e.med_comissao as comissaoMedico, ");
      buf.append("e.med_cep as cepMedico, ");
      buf.append("e.med_complemento as complementoMedico, ");
      buf.append("e.med_endereco as enderecoMedico, ");
      buf.append("e.med_numeroendereco as numeroEnderecoMedico, ");
      buf.append("e.med_tipologradouroendereco as tipoLogradouroMedico, ");
      buf.append("e.med_celular as celularMedico, ");
      buf.append("e.med_fax as faxMedico, ");
      buf.append("e.med_fone as foneMedico, ");
      buf.append("e.bai_codigo as codigoBairroMedico, ");
      buf.append("e.med_email as emailMedico, ");
      buf.append("e.med_site as siteMedico, ");
      buf.append("e.med_senhaweb as senhaWebMedico, ");
      buf.append("f.cid_nome as descricaoCidadeMedico, ");
      buf.append("f.cid_uf as estadoCidadeMedico, ");
      buf.append("g.bai_descricao as descricaoBairroMedico, ");
      buf.append("a.cid_codigocobranca as codigoCidadeCobranca, ");
      buf.append("h.cid_nome as descricaoCidadeCobranca, ");
      buf.append("a.bai_codigocobranca as codigoBairroCobranca, ");
      buf.append("i.bai_descricao as descricaoBairroCobranca, ");
      buf.append("a.pac_razaosocial as razaoSocialEmpresa, ");      
      buf.append("a.pac_cnpj as cnpjEmpresa, ");      
      buf.append("a.pac_ie as ieEmpresa, ");
      buf.append("a.pac_proprietario as proprietarioAnimal, ");
      buf.append("a.pac_sif as sifEmpresa, ");
      buf.append("a.pac_enderecocobranca as enderecoCobranca, ");
      buf.append("a.pac_numeroenderecocobranca as numeroEnderecoCobrancaPaciente, ");
      buf.append("a.pac_tipologradouroendcobranca as tipoLogradouroCobrancaPaciente, ");
      buf.append("a.pac_complementocobranca as complementoCobranca, ");
      buf.append("a.pac_cepcobranca as cepCobranca, ");
      buf.append("a.pac_fonecobranca as foneCobranca, ");
      buf.append("a.pac_responsavelcobranca as responsavelCobranca, ");
      buf.append("a.epc_codigo as codigoEspecieAnimal, ");
      buf.append("j.epc_descricao as descricaoEspecieAnimal, ");
      buf.append("a.rac_codigo as codigoRacaAnimal, ");
      buf.append("k.rac_descricao as descricaoRacaAnimal, ");
      buf.append("a.pac_pelagem as pelagemAnimal, ");
      buf.append("idg.ige_descricao as generoPaciente, ");
      
      // Contact columns are filled with neutral values so that a patient without contacts still
      // yields every contact column. Each contact found by getContatos overwrites these values in
      // its copy of the row.
      buf.append("0 as codigoContato, '' as fantasiaContato, '' as razaoSocialContato, ");
      buf.append("false as responsavelContato, '' as cargoContato, '' as emailContato, '' as foneContato, '' as celularContato, ");
      buf.append("'' as enderecoContato, '' as tipoContato, '' as complementoContato, '' as bairroContato, '' as nomeCidadeContato,  ");
      buf.append("'' as cepContato, '' as cnpjContato, '' as ieContato, '' as descricaoBairroContato, '' as UFCidadeContato, ");      
      
      // Branch data is joined onto every patient row through the patient's own fil_codigo, so rows
      // from several selected branches each carry their own branch details.
      buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, ");
      buf.append("cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,");
      buf.append("bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");  
      // Every join is a left join, so patients without a city, district, health plan, doctor,
      // species or breed are still listed, with nulls in those columns.
      buf.append("from paciente a ");
      buf.append("left join cidades b on a.fil_codigo = b.fil_codigo and a.cid_codigo = b.cid_codigo ");
      buf.append("left join bairro c on a.fil_codigo = c.fil_codigo and a.bai_codigo = c.bai_codigo ");
      buf.append("left join convenios d on a.fil_codigo = d.fil_codigo and a.con_codigo = d.con_codigo ");
      // The doctor is matched on the council, CRM and UF triple together with the branch; f and g
      // then resolve that doctor's city and district.
      buf.append("left join medico e on a .fil_codigo = e.fil_codigo and a.med_conselho = e.med_conselho and a.med_crm = e.med_crm and a.med_uf = e.med_uf ");
      buf.append("left join cidades f on a.fil_codigo = f.fil_codigo and e.cid_codigo = f.cid_codigo ");
      buf.append("left join bairro g on a.fil_codigo = g.fil_codigo and e.bai_codigo = g.bai_codigo ");
      // h and i resolve the billing city and district from the patient's cid_codigocobranca and
      // bai_codigocobranca columns, separately from b and c.
      buf.append("left join cidades h on a.fil_codigo = h.fil_codigo and a.cid_codigocobranca = h.cid_codigo ");
      buf.append("left join bairro i on a.fil_codigo = i.fil_codigo and a.bai_codigocobranca = i.bai_codigo ");      
      buf.append("left join especie j on a.fil_codigo = j.fil_codigo and a.epc_codigo = j.epc_codigo ");      
      buf.append("left join raca k on a.fil_codigo = k.fil_codigo and a.rac_codigo = k.rac_codigo ");
      // A null pac_genero is treated as code 0, so it joins whichever identidadegenero row has
      // that code, if there is one.
      buf.append("left join identidadegenero idg on coalesce(a.pac_genero, 0) = idg.ige_codigo ");
      buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
      
      // With no branch selected the current branch is used, so filiais is never null after this
      // point. For example, selecting branches 1 and 3 produces "where a.fil_codigo in (1, 3)".
      String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
      if (filiais == null) {
        filiais = new String[] { Variaveis.filialPadrao };
      }
      buf.append(" where a.fil_codigo in (");
      for (int i = 0; i < filiais.length; i++) {
        buf.append(filiais[i]);
        if (i < filiais.length - 1)
          buf.append(", ");
      }
      buf.append(") ");
      
      String[] paciente = null;
      // Patient codes are written into the in-list unquoted, as numbers; with no selection the
      // condition is left out.
      paciente = getSelecionadosFiltroAvancado(FILTRO_PACIENTE, 0);
      if (paciente != null) {
        buf.append(" and a.pac_codigo in (");
        for (int i = 0; i < paciente.length; i++) {
          buf.append(paciente[i]);
          if (i < paciente.length - 1)
            buf.append(", ");
        }
        buf.append(") ");
      }
     
      
      String[] cidade = getSelecionadosFiltro(FILTRO_CIDADE, 0);
      if (cidade != null) {
        buf.append(" and a.cid_codigo in (");
        for (int i = 0; i < cidade.length; i++) {
          buf.append(cidade[i]);
          if (i < cidade.length - 1)
            buf.append(", ");
        }
        buf.append(") ");
      }
      
      // Unlike the other lists, district codes are written as quoted strings. For example, {"5",
      // "7"} produces a.bai_codigo in ('5', '7').
      String[] bairro = getSelecionadosFiltro(FILTRO_BAIRRO, 0);
      if (bairro != null) {
        buf.append(" and a.bai_codigo in ('");
        for (int i = 0; i < bairro.length; i++) {
          buf.append(bairro[i]);
          if (i < bairro.length - 1)
            buf.append("', '");
        }
        buf.append("') ");
      }
      
      String[] convenio = null;
      // The health-plan filter and, for "C", the smoker and diabetic filters are added only for
      // the cadastro report type.
      if (tipoRelatorio == TIPO_CADASTRO) {
        convenio = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
        if (convenio != null) {
          buf.append(" and a.con_codigo in (");
          for (int i = 0; i < convenio.length; i++) {
            buf.append(convenio[i]);
            if (i < convenio.length - 1)
              buf.append(", ");
          }
          buf.append(") ");
        }              
        
        if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("C")) {
          int indice = getFiltroComboIndice(FILTRO_DIABETICO);
          if (indice < 3) {
            buf.append(" and a.pac_diabetico = '").append(indice == 0 ? "S" : (indice == 1 ? "N" : "I")).append("' ");
          }

          indice = getFiltroComboIndice(FILTRO_FUMANTE);
          if (indice < 3) {
            buf.append(" and a.pac_fumante = '").append(indice == 0 ? "S" : (indice == 1 ? "N" : "I")).append("' ");
          }
        }
      }
      
      // The DDD text is matched as a prefix of pac_fone with ilike, after doubling single quotes.
      // For example, typing 11 produces pac_fone ilike '11%'.
      if (!Funcoes.textoVazio(getFiltroTexto(FILTRO_DDD))) {
        buf.append(" and a.pac_fone ilike '");
        buf.append(getFiltroTexto(FILTRO_DDD).replace("'", "''"));
        buf.append("%'");
      }
      
      // The state filter uses the patient's own city (alias b), not the billing or doctor city.
      if (!getFiltroCombo(FILTRO_ESTADO).equals(estados[0])) {
        buf.append(" and b.cid_uf = '");
        buf.append(getFiltroCombo(FILTRO_ESTADO));
        buf.append("'");
      }
      
      if (getFiltroCheck(FILTRO_VIP)) {
        buf.append(" and a.pac_vip = true ");
      }

      // Both a null and a blank-after-trim e-mail are excluded.
      if (getFiltroCheck(FILTRO_EMAIL)) {
        buf.append(" and (a.pac_email is not null and trim(a.pac_email) <> '') ");
      }      
      
      if (tipoRelatorio == TIPO_CADASTRO) {
        if (!Funcoes.textoVazio(getFiltroData(FILTRO_DATA_INICIAL)) && (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL)))) {
          // Registration timestamps are cast to date, so the time of day is ignored and both ends
          // of the range are inclusive. The typed date is rewritten in MM/dd/yyyy form.
          buf.append(" and cast(a.pac_datahora as date) >= '").append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL))).append("'");
        }
        if (!Funcoes.textoVazio(getFiltroData(FILTRO_DATA_FINAL)) && (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL)))) {
          buf.append(" and cast(a.pac_datahora as date) <= '").append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL))).append("'");
        }        
      }      
      
      if ((tipoRelatorio == TIPO_CADASTRO) && (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A"))) {
        int pos = getFiltroComboIndice(FILTRO_PROIBIDO);
        // COALESCE makes a null pac_proibido count as false, so such rows appear under "Liberadas"
        // and not under "Proibidas".
        if (pos == 1) {
          buf.append(" and NOT COALESCE(pac_proibido, false) ");
        } else if (pos == 2) {
          buf.append(" and COALESCE(pac_proibido, false) ");
        }        
      }      
      
      // Rows are always grouped by branch first; the chosen order comes second. Text columns are
      // wrapped in upper for case-insensitive sorting.
      buf.append(" order by a.fil_codigo, ");
      if (getFiltroCombo(FILTRO_ORDEM).equals("Nome")) {
        buf.append("upper(a.pac_nome)");
      } else if (getFiltroCombo(FILTRO_ORDEM).equals("Cidade")) {
        buf.append("upper(b.cid_nome)");        
      } else if (getFiltroCombo(FILTRO_ORDEM).equals("Cidade/UF")) {
        buf.append("upper(b.cid_nome), b.cid_uf");
      } else if (getFiltroCombo(FILTRO_ORDEM).equals("Estado")) {
        buf.append("upper(b.cid_uf)");        
      } else if (getFiltroCombo(FILTRO_ORDEM).equals("CPF")) {
        buf.append("upper(a.pac_cpf)");        
      } else if (getFiltroCombo(FILTRO_ORDEM).equals("CNPJ")) {
        buf.append("upper(a.pac_cnpj)");        
      } else {
        buf.append("a.pac_codigo");
      }      
      ResultSet rs = Conexao.executeQuery(st, buf.toString());         
      
      // With no rows, the user gets a warning instead of an empty report.
      if (rs.next()) {      
        ModeloGridTable modelo = new ModeloGridTable(campos);

        do {

          // Builds one row in campos order. The address-type columns are turned into descriptions,
          // coded fields such as sex, colour, marital status, age unit, smoker and diabetic are
          // translated through Tipos, and every other column is copied as read.
          Object[] o = new Object[campos.length];
          for (int i = 0; i < campos.length; i++) {            
            if (!(campos[i].equalsIgnoreCase("tipoLogradouroPaciente") 
                || campos[i].equalsIgnoreCase("tipoLogradouroCobrancaPaciente")
                || campos[i].equalsIgnoreCase("tipoLogradouroConvenio") 
                || campos[i].equalsIgnoreCase("tipoLogradouroCobrancaConvenio") 
                || campos[i].equalsIgnoreCase("tipoLogradouroMedico"))) {
              if (campos[i].equals("anoMesIdadePaciente")) {
                o[i] = Tipos.tipoIdade(rs.getString(campos[i]));
              } else if (campos[i].equals("sexoPaciente")) {
                o[i] = Tipos.tipoSexo(rs.getString(campos[i]));
              } else if (campos[i].equals("corPaciente")) {
                o[i] = Tipos.tipoCor(rs.getString(campos[i]));
              } else if (campos[i].equals("estadoCivilPaciente")) {
                o[i] = Tipos.tipoEstadoCivil(rs.getString(campos[i]));
              } else if (campos[i].equalsIgnoreCase("fumantePaciente")) {
                o[i] = Tipos.tipoFumanteDiabetico(rs.getString("fumantePaciente"));
              } else if (campos[i].equalsIgnoreCase("diabeticoPaciente")) {
                o[i] = Tipos.tipoFumanteDiabetico(rs.getString("diabeticoPaciente"));
              } else {
                o[i] = rs.getObject(campos[i]);
              }
            } else {
              o[i] = Tipos.tipoLogradouroDescricao(rs.getString(campos[i]));
            }
          }
          
          // uma linha por contato; sem contatos, apenas a linha do paciente
          Registro contatos[] = getContatos(st2, rs.getString("codigoFilial"), rs.getString("codigoPaciente"));
          // Each contact gets its own clone of the patient row, because adding the same array
          // several times would leave every line showing the last contact's values. Contact
          // columns that have no position in campos, where indice returns -1, are skipped. The
          // clone is shallow, which is enough since only array slots are replaced.
          if (contatos != null && contatos.length > 0) {
            for (Registro reg: contatos) {
              Object copia[] = o.clone();
              for (int col = 0; col < reg.getQtdeColunas(); col++ ) {
                String coluna = reg.getNomeColuna(col);
                int pos = ArraysUtil.indice(campos, coluna, true);
                if (pos > -1) {
                  copia[pos] = reg.getValor(coluna);
                }
              } 
              
              modelo.addLine(copia);
            }
          } else {
            modelo.addLine(o);
          } 
          
        } while (rs.next());
        
        // The buffer is reused to load the report layout stored under the access code; if no
        // layout row exists, the button is re-enabled with no message.
        buf.delete( 0, buf.length());
        buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
        buf.append( getModuloAcesso());
        rs = Conexao.executeQuery(st, buf.toString());         
        if (rs.next()) {
          
          // The report opens as a preview inside panelCentro at half zoom. Its close action clears
          // the panel and re-enables the print button, so printing stays disabled while a preview
          // is open.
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
          // These values are sent to the layout as report variables describing the filters used.
          // List filters are joined with ", " and become an empty string when nothing was
          // selected.
          Map<String, Object> var = new HashMap<String, Object>();
          var.put("ordemRelatorio", getFiltroCombo(FILTRO_ORDEM));
          var.put("filtroEstado", getFiltroCombo(FILTRO_ESTADO));
          var.put("filtroDDD", getFiltroTexto(FILTRO_DDD));
          buf.delete(0, buf.length());
          // filiais was defaulted to the current branch earlier, so the filtroFilial variable
          // always has at least one code.
          if (filiais != null) {
            for (int i = 0; i < filiais.length; i++) {
              buf.append(filiais[i]);
              if (i < filiais.length - 1)
                buf.append(", ");
            }
          }
          var.put("filtroFilial", buf.toString());
          buf.delete(0, buf.length());
          if (cidade != null) {
            for (int i = 0; i < cidade.length; i++) {
              buf.append(cidade[i]);
              if (i < cidade.length - 1)
                buf.append(", ");
            }
          }
          var.put("filtroCidade", buf.toString());
          buf.delete(0, buf.length());
          if (paciente != null) {
            for (int i = 0; i < paciente.length; i++) {
              buf.append(paciente[i]);
              if (i < paciente.length - 1)
                buf.append(", ");
            }
          }
          var.put("filtroPaciente", buf.toString());
          buf.delete(0, buf.length());
          if (bairro != null) {
            for (int i = 0; i < bairro.length; i++) {
              buf.append(bairro[i]);
              if (i < bairro.length - 1)
                buf.append(", ");
            }
          }
          var.put("filtroBairro", buf.toString());
               
          // The variables for dates, situation, smoker and diabetic follow the same conditions
          // used when building the query, so only the filters that were actually applied are
          // reported.
          if (tipoRelatorio == TIPO_CADASTRO) {
            if (!Funcoes.textoVazio(getFiltroData(FILTRO_DATA_INICIAL)) && (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL)))) {
              var.put("filtroDataCadastroInicial", getFiltroData(FILTRO_DATA_INICIAL));
            } 
            if (!Funcoes.textoVazio(getFiltroData(FILTRO_DATA_FINAL)) && (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL)))) {
              var.put("filtroDataCadastroFinal", getFiltroData(FILTRO_DATA_FINAL));
            }         
            if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
              var.put("filtroProibido", proibido[getFiltroComboIndice(FILTRO_PROIBIDO)]);
            }
            if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("C")) { 
              var.put("filtroFumante", getFiltroCombo(FILTRO_FUMANTE));
              var.put("filtroDiabetico", getFiltroCombo(FILTRO_DIABETICO));
            }
          }
          
          // Checkbox states are sent as "Sim" or "Não" rather than as booleans.
          var.put("filtroVIP", getFiltroCheck(FILTRO_VIP)?"Sim":"Não");
          var.put("filtroEmail", getFiltroCheck(FILTRO_EMAIL)?"Sim":"Não");
          
          // Passes the layout XML, the expanded rows and the filter variables to the report
          // generator.
          gerador.executar(rs.getString("rel_xml"), modelo, var);                    
          panelCentro.revalidate();
      } else {
            habilitaBotaoImprimir(true);
        }
        
      } else {
        Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
        habilitaBotaoImprimir(true);
      }
      // The finally block below closes both statements on every path, including when an exception
      // is thrown.
      rs.close();
      Conexao.fecharStatement(st);
    } catch (Exception ex) {
      // Any failure during query, row building or report generation is shown to the user, and the
      // print button is re-enabled so another attempt is possible.
      ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
      habilitaBotaoImprimir(true);
    } finally {
      Conexao.fecharStatement(new Statement[] { st, st2 });
    }
    // Runs after both success and handled errors, restoring the cursor that was set to wait before
    // the queries.
    setCursor(Cursor.getDefaultCursor());
  }
  
  /**
   * Returns all contacts of one patient, combining direct contacts from pacientescontatos with
   * linked entities from entidade through pacienteentidade in a single UNION. Column names come
   * from the first select, so the second must list the same 18 columns in the same order: its
   * pen_tipo fills tipoContato, and bai_descricao fills both bairroContato and
   * descricaoBairroContato. UNION drops rows that are identical in every column. Results are
   * ordered by column 4, responsavelContato. The method returns null instead of an empty array
   * when nothing is found, and the caller checks for both.
   */
  private Registro[] getContatos(Statement st, String filial, String paciente) throws SQLException {
    StringBuilder buf = new StringBuilder();;
    buf.append("select pco_codigo as codigoContato, pco_nome as fantasiaContato, '' as razaoSocialContato, ");
    buf.append("\t\t   pco_responsavel as responsavelContato, pco_cargo as cargoContato, pco_email as emailContato, pco_fone as foneContato, pco_celular as celularContato, ");
    buf.append("       '' as enderecoContato, '' as tipoContato, '' as complementoContato, '' as bairroContato, '' as nomeCidadeContato,  '' as cepContato, '' as cnpjContato, '' as ieContato, ");
    buf.append("       '' as descricaoBairroContato, '' as UFCidadeContato ");
    buf.append("from pacientescontatos ");
    // Branch and patient codes come from the current main-query row and are written unquoted, as
    // numbers.
    buf.append("where pacientescontatos.fil_codigo = ").append(filial).append(" and pacientescontatos.pac_codigo = ").append(paciente);
    buf.append(" union (");
    buf.append("select entidade.ent_codigo, entidade.ent_fantasia, entidade.ent_razaosocial, ");
    // The direct-contact branch has no address, type or company data, so it returns empty strings
    // there, while entity rows supply real address, district, city, document and link-type values.
    buf.append("       pacienteentidade.pen_responsavel, '', entidade.ent_email, entidade.ent_fone, entidade.ent_celular, entidade.ent_endereco, ");
    buf.append("       pacienteentidade.pen_tipo, entidade.ent_complemento, bairro.bai_descricao, cidades.cid_nome, entidade.ent_cep, entidade.ent_cpfcnpj, ");
    buf.append("       entidade.ent_rgie, bairro.bai_descricao, cidades.cid_uf ");
    buf.append("from entidade ");
    buf.append("join pacienteentidade on entidade.fil_codigo = pacienteentidade.fil_codigo and entidade.ent_codigo = pacienteentidade.ent_codigo ");
    buf.append("left join bairro on entidade.fil_codigo = bairro.fil_codigo and entidade.bai_codigo = bairro.bai_codigo ");
    buf.append("left join cidades on entidade.fil_codigo = cidades.fil_codigo and entidade.cid_codigo = cidades.cid_codigo ");
    buf.append("where pacienteentidade.fil_codigo = ").append(filial).append(" and pacienteentidade.pac_codigo = ").append(paciente);
    buf.append(") order by 4");
    // Each row is wrapped in a Registro so the caller can read column names and values by name
    // when overlaying them on the patient row.
    ResultSet rs = Conexao.executeQuery(st, buf);
    ArrayList<Registro> registros = new ArrayList<Registro>();
    while (rs.next()) {
      registros.add(new Registro(rs));
    }
    if (registros.size() > 0) 
      return registros.toArray(new Registro[registros.size()]);
    else 
      return null;
  }  
  
}
