/*
 * Builds and previews a report of the patients of one or more filiais, in one of two modes: a
 * registration listing or a mailing-list listing. The constructor picks the title bar, the filter
 * widgets and the access codes from the report type and from Variaveis.tipoFilialPadrao ("C", "A"
 * or "V", titled as patients, companies or animals). When the print button is pressed,
 * imprimirPressionado checks the filters and turns them into one SQL query over paciente and its
 * lookup tables. It copies each row into a ModeloGridTable whose columns follow campos. It then
 * loads the stored report layout under the access code from getModuloAcesso and passes the layout,
 * the grid and the filter values to Gerador for an on-screen preview.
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
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class RelatorioPacientes extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Report type codes passed to the constructor and to getModuloAcesso; any value other than
     * TIPO_CADASTRO is treated as the mailing-list type by getModuloAcesso and by the else
     * branches of the constructor.
     */
    public static int TIPO_CADASTRO    = 1;
    public static int TIPO_MALADIRETA  = 2;
    /**
     * Fixed by the constructor; imprimirPressionado reads it to decide which filters exist and
     * which conditions and report variables to add.
     */
    private int       tipoRelatorio     = TIPO_CADASTRO;

    private final String   estados[] = ArraysUtil.concatenar(new String[]{"Todos"}, ConstantesGerais.ESTADOS);
    /**
     * The selected label, not its index, picks the ORDER BY expression; "Código" has no branch of
     * its own and falls to the default ordering by patient code.
     */
    private final String[] ordem             = new String[]{"Código", "Nome", "Cidade", "Estado", "Cidade/UF", "CPF", "CNPJ"};
    /**
     * Index 0 adds no condition, index 1 keeps only rows whose pac_proibido is false or null,
     * index 2 keeps only rows where it is true; the label itself is also sent to the report.
     */
    private final String[] proibido   = new String[]{"Todas", "Liberadas", "Proibidas"};
    private final String[] fumanteDiabetico   = new String[]{"Sim", "Não", "Não informado", "Todos"};
    /**
     * Index 0 adds no condition; indexes 1 and 2 map to the stored codes "M" and "F", the same
     * codes used here to build the labels.
     */
    private final String[] sexo = {"Todos", Tipos.tipoSexo("M"), Tipos.tipoSexo("F")};

    /**
     * Passed to setModuloConfigurar; the digits are written as a string and parsed, so the leading
     * zero does not survive in the long value.
     */
    private final long   ACESSO_CONFIGURAR_CADASTRO           = Long.parseLong("0820100101");
    private final long   ACESSO_CONFIGURAR_MALA               = Long.parseLong("0890400301");

    /**
     * Each key names a filter widget and is reused as the variable name under which that filter's
     * value is handed to the report layout, so renaming one changes what the stored layout
     * receives.
     */
    private final String FILTRO_FILIAL                        = "filtroFilial";
    private final String FILTRO_CIDADE                        = "filtroCidade";
    private final String FILTRO_ESTADO                        = "filtroEstado";
    private final String FILTRO_BAIRRO                        = "filtroBairro";
    private final String FILTRO_PACIENTE                      = "filtroPaciente";
    private final String FILTRO_CONVENIO                      = "filtroConvenio";
    private final String FILTRO_DATA_INICIAL                  = "filtroDataCadastroInicial";
    private final String FILTRO_DATA_FINAL                    = "filtroDataCadastroFinal";
    private final String FILTRO_DIA_NASCIMENTO                = "filtroDiaNascimento";
    private final String FILTRO_MES_NASCIMENTO                = "filtroMesNascimento";
    private final String FILTRO_ANO_NASCIMENTO                = "filtroAnoNascimento";
    private final String FILTRO_DDD                           = "filtroDDD";
    private final String FILTRO_MALADIRETA                    = "filtroMala";
    private final String FILTRO_PROIBIDO                      = "filtroProibido";
    private final String FILTRO_VIP                           = "filtroVIP";
    private final String FILTRO_ORDEM                         = "ordemRelatorio";
    private final String FILTRO_INTERVALO_ANIVERSARIO         = "filtroAniversario";
    private final String FILTRO_DIA_NASCIMENTO2               = "filtroDiaNascimento2";
    private final String FILTRO_MES_NASCIMENTO2               = "filtroMesNascimento2";
    private final String FILTRO_EMAIL                         = "filtroEmail";
    private final String FILTRO_FUMANTE                       = "filtroFumante";
    private final String FILTRO_DIABETICO                     = "filtroDiabetico";
    private final String FILTRO_SEXO                          = "filtroSexo";
    private final String FILTRO_FILIAL_ORIGEM                 = "filtroFilialOrigem";

    /**
     * Column list for the grid handed to the report: its order is the grid's column order and each
     * name is read from the result set by label, so every entry must appear as an alias in the
     * select built by imprimirPressionado.
     */
    private String [] campos                    = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[] {
            "codigoPaciente",
            "nomePaciente",
            "nomeSocialPaciente",
            "sexoPaciente",
            "dataNascimentoPaciente",
            "vipPaciente",
            "grupoSanguineoPaciente",
            "fatorRhPaciente",
            "fatorDuPaciente",
            "corPaciente",
            "observacaoPaciente",
            "dadoClinicoPaciente",
            "pesoPaciente",
            "alturaPaciente",
            "matriculaConvenioPaciente",
            "titularConvenioPaciente",
            "profissaoPaciente",
            "fumantePaciente",
            "diabeticoPaciente",
            "rgPaciente",
            "cpfPaciente",
            "estadoCivilPaciente",
            "numeroFilhosPaciente",
            "dataHoraPaciente",
            "dumPaciente",
            "faxPaciente",
            "celularPaciente",
            "foneComercialPaciente",
            "fonePaciente",
            "cepPaciente",
            "complementoPaciente",
            "enderecoPaciente",
            "emailPaciente",
            "anoMesIdadePaciente",
            "idadePaciente",
            "foneContatoPaciente",
            "idadePaciente",
            "maePaciente",
            "paiPaciente",
            "malaDiretaPaciente",
            "whatsAppPaciente",
            "senhaWebPaciente",
            "codigoCidade",
            "descricaoCidade",
            "estadoCidade",
            "codigoBairro",
            "descricaoBairro",
            "codigoConvenio",
            "razaoSocialConvenio",
            "fantasiaConvenio",
            "cnpjConvenio",
            "tipoPagamentoConvenio",
            "faturarFaltaMaterialConvenio",
            "habilitarDescontoConvenio",
            "multaConvenio",
            "moraConvenio",
            "faturarFiliaisConvenio",
            "quantidade1ViaConvenio",
            "numeroExamesConvenio",
            "viasFaturaConvenio",
            "imprimirBloquetoConvenio",
            "quantidade2ViaConvenio",
            "tipoCalculoFaturaConvenio",
            "percentualBalcaoConvenio",
            "cobrarExameBalcaoConvenio",
            "inscricaoEstadualConvenio",
            "titularDependenteConvenio",
            "mascaraCarteiraConvenio",
            "contatoConvenio",
            "obrigaMatriculaConvenio",
            "cepConvenio",
            "complementoConvenio",
            "enderecoConvenio",
            "cepCobrancaConvenio",
            "complementoCobrancaConvenio",
            "enderecoCobrancaConvenio",
            "faxConvenio",
            "foneConvenio",
            "valorFilmeConvenio",
            "valorCHConvenio",
            "siteConvenio",
            "email2Convenio",
            "email1Convenio",
            "tipoCalculoCHConvenio",
            "percentualAcrescimoConvenio",
            "inscricaoMunicipalConvenio",
            "percentualBonusConvenio",
            "senhaWebConvenio",
            "proibidoWebConvenio",
            "obrigaValidadeGuiaConvenio",
            "obrigaGuiaConvenio",
            "diasValidadeGuia",
            "ordemFaturaConvenio",
            "cobrarMateriaisConvenio",
            "numeroEnderecoPaciente",
            "numeroEnderecoCobrancaPaciente",
            "numeroEnderecoConvenio",
            "numeroEnderecoCobrancaConvenio",
            "numeroEnderecoMedico",
            "tipoLogradouroPaciente",
            "tipoLogradouroCobrancaPaciente",
            "tipoLogradouroConvenio",
            "tipoLogradouroCobrancaConvenio",
            "tipoLogradouroMedico",
            "cartaoSUSPaciente",
            "descricaoIndicacaoPaciente",
            "codigoIndicacaoPaciente",
            "conselhoMedico",
            "crmMedico",
            "ufMedico",
            "nomeMedico",
            "abreviaturaMedico",
            "tipoMedico",
            "comissaoMedico",
            "cepMedico",
            "complementoMedico",
            "enderecoMedico",
            "celularMedico",
            "faxMedico",
            "foneMedico",
            "emailMedico",
            "siteMedico",
            "senhaWebMedico",
            "codigoCidadeMedico",
            "descricaoCidadeMedico",
            "estadoCidadeMedico",
            "codigoBairroMedico",
            "descricaoBairroMedico",
            "codigoBairroCobranca",
            "descricaoBairroCobranca",
            "codigoCidadeCobranca",
            "descricaoCidadeCobranca",
            "razaoSocialEmpresa",
            "cnpjEmpresa",
            "ieEmpresa",
            "proprietarioAnimal",
            "sifEmpresa",
            "enderecoCobranca",
            "complementoCobranca",
            "cepCobranca",
            "foneCobranca",
            "responsavelCobranca",
            "codigoEspecieAnimal",
            "descricaoEspecieAnimal",
            "codigoRacaAnimal",
            "descricaoRacaAnimal",
            "pelagemAnimal",
            "fantasiaEntidade",
            "generoPaciente",
            "entidadeTipo"
    });
    /**
     * Appended to campos only for the registration type, so the origin-filial column reaches the
     * grid only there even though the query always selects it.
     */
    private String [] camposTipoCadastro        = {"codigoFilialOrigem"};

    /**
     * Builds the form for one report type; all filters are registered here, and which ones exist
     * depends on tipo and on Variaveis.tipoFilialPadrao, so imprimirPressionado guards the same
     * conditions before reading them.
     */
    public RelatorioPacientes(int tipo){
        setName("RelatorioPacientes");
        this.tipoRelatorio = tipo;

        // A blank first entry makes the combo index of a chosen month run from 1, and the query
        // uses that index directly as the month number, with 0 meaning no month chosen.
        String[] meses = ArraysUtil.concatenar(new String[]{" "}, ConstantesGerais.MESES_ANO);

        // Only the three filial kinds "C", "A" and "V" get a title bar; any other kind leaves the
        // description bar unset.
        if (tipo == TIPO_CADASTRO){
            if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("C"))
                montaBarraDescricao("Relatório de pacientes", "Listagem dos pacientes cadastrados", "relatorios/rel_cad_paciente.jpg");
            else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A"))
                montaBarraDescricao("Relatório de empresas", "Listagem das empresas cadastradas", "relatorios/rel_empresa.jpg");
            else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("V"))
                montaBarraDescricao("Relatório de animais", "Listagem dos animais cadastrados", "relatorios/rel_animal.jpg");
        } else {
            if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("C"))
                montaBarraDescricao("Mala-direta de pacientes", "Listagem dos pacientes cadastrados para mala-direta", "relatorios/mala_direta_paciente.jpg");
            else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A"))
                montaBarraDescricao("Mala-direta de empresas", "Listagem das empresas cadastradas para mala-direta", "relatorios/mala_direta_empresa.jpg");
            else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("V"))
                montaBarraDescricao("Mala-direta de animais", "Listagem dos animais cadastrados para mala-direta", "relatorios/mala_direta_animal.jpg");

        }

        // Registers this form so its imprimirPressionado runs when the print action fires.
        adicionaRelatorioListener(this);

        //Filtros através de uma tabela de seleção
        adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[]{"fil_codigo", "fil_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70,0});
        // City and bairro pickers list only entries of the current default filial, even though the
        // filial picker above is not restricted.
        adicionaItemFiltro(FILTRO_CIDADE, "Cidade", "cidades", "fil_codigo = "+Variaveis.filialPadrao, 1, new String[]{"cid_codigo", "cid_nome"}, new String[]{"Código", "Nome"}, new int[]{70,0});
        adicionaItemFiltro(FILTRO_BAIRRO, "Bairro", "bairro", "fil_codigo = "+Variaveis.filialPadrao, 1, new String[]{"bai_codigo", "bai_descricao"}, new String[]{"Código", "Nome"}, new int[]{70,0});

        if (tipo == TIPO_MALADIRETA){
            // The patient picker exists only in the mailing-list mode, which is why the query
            // reads it only for TIPO_MALADIRETA.
            adicionaItemFiltroAvancado(FILTRO_PACIENTE, "Paciente", "paciente", "fil_codigo = "+Variaveis.filialPadrao,
                                       2, new String[]{"pac_codigo", "pac_nome", "pac_nomesocial"},
                                       new String[]{"Código", "Nome", "Nome Social"}, new int[]{70, 0, 0}, false, new int[]{70, 0});
            adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = "+Variaveis.filialPadrao, 1, new String[]{"con_codigo", "con_fantasia"}, new String[]{"Código", "Fantasia"}, new int[]{70, 0});

            // Day fields accept two characters and the year field four; the month combos start on
            // the blank entry, index 0.
            adicionaFiltroNumero(FILTRO_DIA_NASCIMENTO, "Dia aniver. 1:", 2);
            adicionaFiltroCombo(FILTRO_MES_NASCIMENTO, "Mês aniver. 1:", meses, 0);
            adicionaFiltroNumero(FILTRO_DIA_NASCIMENTO2, "Dia aniver. 2:", 2);
            adicionaFiltroCombo(FILTRO_MES_NASCIMENTO2, "Mês aniver. 2:", meses, 0);
            adicionaFiltroNumero(FILTRO_ANO_NASCIMENTO, "Ano anivers.:", 4);
        }else if (tipo == TIPO_CADASTRO){
            adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"con_codigo", "con_fantasia"}, new String[]{"Código", "Fantasia"}, new int[]{70, 0});

            if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("C")){
                adicionaFiltroCombo(FILTRO_FUMANTE, "Fumante: ", fumanteDiabetico, 3);
                adicionaFiltroCombo(FILTRO_DIABETICO, "Diabético: ", fumanteDiabetico, 3);
            }

            // Registration-date range plus a DDD prefix; the DDD text is matched against the start
            // of the patient phone.
            adicionaFiltroData(FILTRO_DATA_INICIAL, "Dt.Cad. Inicial:");
            adicionaFiltroData(FILTRO_DATA_FINAL, "Dt.Cad. Final:");
            adicionaFiltroTexto(FILTRO_DDD, "DDD inicial:", 12);
        }

        if (tipo == TIPO_MALADIRETA){
            // The mailing-list mode also gets the registration-date range, added after its
            // birthday fields.
            adicionaFiltroData(FILTRO_DATA_INICIAL, "Dt.Cad. Inicial:");
            adicionaFiltroData(FILTRO_DATA_FINAL, "Dt.Cad. Final:");
        }

        // Sex filter only for kinds "C" and "V"; the query applies it under the same condition.
        if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("C") || Variaveis.tipoFilialPadrao.equalsIgnoreCase("V"))
            adicionaFiltroCombo(FILTRO_SEXO, "Sexo: ", sexo, 0);

        //Filtros específicos
        adicionaFiltroCombo(FILTRO_ESTADO, "Estado:", estados, 0);
        // The situation combo exists only for registration reports of kind "A", the same condition
        // under which the query and the report variables read it.
        if (tipo == TIPO_CADASTRO && Variaveis.tipoFilialPadrao.equalsIgnoreCase("A"))
            adicionaFiltroCombo(FILTRO_PROIBIDO, "Situação:", proibido, 0);
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);

        if (tipoRelatorio == TIPO_MALADIRETA) {
            // Mailing-list mode starts with "only with mailing" checked; the interval check
            // switches the birthday fields from separate day/month/year matches to a full date
            // range.
            adicionaFiltroCheck(FILTRO_MALADIRETA, "Apenas com mala-direta", true);
            adicionaFiltroCheck(FILTRO_INTERVALO_ANIVERSARIO, "Intervalo de data", false);
        }
        adicionaFiltroCheck(FILTRO_VIP, "Paciente VIP", false);
        adicionaFiltroCheck(FILTRO_EMAIL, "Paciente com e-mail", false);
        if (tipo == TIPO_CADASTRO) {
            // Must run before setCamposConfigurador below, so the configurator and the grid both
            // see the extra registration column.
            campos = ArraysUtil.concatenar(campos, camposTipoCadastro);
            adicionaFiltroCheck(FILTRO_FILIAL_ORIGEM, "Filtrar por Filial origem", false);
            setModuloConfigurar(ACESSO_CONFIGURAR_CADASTRO);
        }else {
            setModuloConfigurar(ACESSO_CONFIGURAR_MALA);
        }

        // Access and configuration codes differ per report type; the access code is also the key
        // of the stored layout loaded when printing.
        setModuloAcesso(getModuloAcesso(tipo));
        setCamposConfigurador(campos);

    }

    /**
     * Runs the report: validates the filters, builds and executes the patient query, fills the
     * grid, loads the layout stored under getModuloAcesso and starts the preview. On every early
     * exit, empty result or error, the print button is re-enabled so the user can try again.
     */
    @Override
    public void imprimirPressionado(){
        // Read once at the start; it is only acted on in the mailing-list mode, where it makes all
        // birthday fields mandatory and adds a date range.
        boolean intervalo = getFiltroCheck(FILTRO_INTERVALO_ANIVERSARIO);

        //Verificando se os filtros estão corretos
        if (!Funcoes.textoVazio(getFiltroNumero(FILTRO_DIA_NASCIMENTO)) && !(Funcoes.isNumeric(getFiltroNumero(FILTRO_DIA_NASCIMENTO)) && Integer.parseInt(getFiltroNumero(FILTRO_DIA_NASCIMENTO)) <= 31)){
            Funcoes.mensagem(this, "Dia inválido", Funcoes.MENSAGEM_ERRO);
            habilitaBotaoImprimir(true);
            return;
        }
        // Only numeric content is checked here; the year is later placed into the query as typed.
        if (!Funcoes.textoVazio(getFiltroNumero(FILTRO_ANO_NASCIMENTO)) && !Funcoes.isNumeric(getFiltroNumero(FILTRO_ANO_NASCIMENTO))){
            Funcoes.mensagem(this, "Ano inválido", Funcoes.MENSAGEM_ERRO);
            habilitaBotaoImprimir(true);
            return;
        }

        // Both date fields are optional, but a filled one must pass verificaData; the query later
        // repeats the same test before adding each bound.
        if (tipoRelatorio == TIPO_CADASTRO || tipoRelatorio == TIPO_MALADIRETA) {
            if (!Funcoes.textoVazio(getFiltroData(FILTRO_DATA_INICIAL)) && !Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
                Funcoes.mensagem(this, "Data de cadastro inicial inválida", Funcoes.MENSAGEM_ERRO);
                habilitaBotaoImprimir(true);
                return;
            }

            if (!Funcoes.textoVazio(getFiltroData(FILTRO_DATA_FINAL)) && !Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
                Funcoes.mensagem(this, "Data de cadastro final inválida", Funcoes.MENSAGEM_ERRO);
                habilitaBotaoImprimir(true);
                return;
            }
        }
        // In interval mode every birthday field must be filled, because the range literal is
        // assembled from all five of them.
        if (tipoRelatorio == TIPO_MALADIRETA && intervalo){
            if (getFiltroNumero(FILTRO_DIA_NASCIMENTO).isEmpty()){
                Funcoes.mensagem(this, "O filtro de Dia anivers. 1 deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
                return;
            }
            if (getFiltroComboIndice(FILTRO_MES_NASCIMENTO) == 0){
                Funcoes.mensagem(this, "O filtro de Mês aniver. 1 deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
                return;
            }
            if (getFiltroNumero(FILTRO_DIA_NASCIMENTO2).isEmpty()){
                Funcoes.mensagem(this, "O filtro de Dia aniver. 2 deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
                return;
            }
            if (getFiltroComboIndice(FILTRO_MES_NASCIMENTO2) == 0){
                Funcoes.mensagem(this, "O filtro de Mês aniver. 2 deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
                return;
            }
            if (getFiltroNumero(FILTRO_ANO_NASCIMENTO).isEmpty()){
                Funcoes.mensagem(this, "O filtro de Ano anivers. deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
                return;
            }
            // The months are compared by combo index, so month 2 before month 1 is rejected; a
            // range that wraps the year end, such as November to February, cannot be entered.
            if (getFiltroComboIndice(FILTRO_MES_NASCIMENTO2) < getFiltroComboIndice(FILTRO_MES_NASCIMENTO)){
                Funcoes.mensagem(this, "O filtro de Meses informado incorretamente", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
                return;
            }
        }


        // Wait cursor for the whole query and preview build; it is restored after the try block on
        // both the normal and the error path.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try{
            // One statement serves both the patient query and the later layout query, and it is
            // released at the end of the try block.
            Statement st = Conexao.getStatement();
            StringBuilder buf = new StringBuilder();

            //Montando query
            buf.append("select a.pac_codigo as codigoPaciente, ");
            buf.append(" ent.ent_tipo as entidadeTipo, ");
            buf.append("a.pac_nome as nomePaciente, ");
            buf.append("a.pac_nomesocial as nomeSocialPaciente, ");
            buf.append("a.pac_sexo as sexoPaciente, ");
            buf.append("a.pac_whatsapp as whatsAppPaciente, ");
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
            buf.append("a.pac_cartaosus as cartaoSUSPaciente, ");
            // Always selected, but only read into the grid when campos was extended for the
            // registration type.
            buf.append("a.fil_codorigem as codigoFilialOrigem, ");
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
            buf.append("ip.ind_descricao as descricaoIndicacaoPaciente, ");
            buf.append("ip.ind_codigo as codigoIndicacaoPaciente, ");
            buf.append("ent.ent_fantasia as fantasiaEntidade, ");
            buf.append("idg.ige_descricao as generoPaciente, ");
            // Filial data comes from the patient's own filial, so every row carries its filial
            // header fields together with that filial's city and bairro names.
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, " +
                               "filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, " +
                               "filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, " +
                               "filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, " +
                               "cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            // All joins are left joins, so a patient missing a city, convenio, doctor or other
            // reference still appears, with nulls in those columns.
            buf.append("from paciente a ");
            buf.append("left join cidades b on a.fil_codigo = b.fil_codigo and a.cid_codigo = b.cid_codigo ");
            buf.append("left join bairro c on a.fil_codigo = c.fil_codigo and a.bai_codigo = c.bai_codigo ");
            buf.append("left join convenios d on a.fil_codigo = d.fil_codigo and a.con_codigo = d.con_codigo ");
            // The doctor is matched on filial plus council, registration number and UF together;
            // without a match, every doctor column and its city and bairro are null.
            buf.append("left join medico e on a .fil_codigo = e.fil_codigo and a.med_conselho = e.med_conselho and a.med_crm = e.med_crm and a.med_uf = e.med_uf ");
            // The doctor's city and bairro come from the doctor row e, while the billing ones
            // below use the patient's own billing codes.
            buf.append("left join cidades f on a.fil_codigo = f.fil_codigo and e.cid_codigo = f.cid_codigo ");
            buf.append("left join bairro g on a.fil_codigo = g.fil_codigo and e.bai_codigo = g.bai_codigo ");
            buf.append("left join cidades h on a.fil_codigo = h.fil_codigo and a.cid_codigocobranca = h.cid_codigo ");
            buf.append("left join bairro i on a.fil_codigo = i.fil_codigo and a.bai_codigocobranca = i.bai_codigo ");
            buf.append("left join especie j on a.fil_codigo = j.fil_codigo and a.epc_codigo = j.epc_codigo ");
            buf.append("left join raca k on a.fil_codigo = k.fil_codigo and a.rac_codigo = k.rac_codigo ");
            buf.append("left join indicacaopaciente ip on a.ind_codigo = ip.ind_codigo ");
            // A patient is joined to entities through pacienteentidade, so a patient linked to
            // several entities yields one row per link.
            buf.append("left join pacienteentidade p on p.fil_codigo = a.fil_codigo and a.pac_codigo = p.pac_codigo ");
            buf.append("left join entidade ent on p.fil_codigo = ent.fil_codigo and ent.ent_codigo = p.ent_codigo ");
            // A null pac_genero is treated as 0 so it still matches the gender row with code 0, if
            // such a row exists.
            buf.append("left join identidadegenero idg on coalesce(a.pac_genero, 0) = idg.ige_codigo ");
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join " +
                               "cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo " +
                               "and filial.cid_codigo = cidadefilial.cid_codigo left join " +
                               "bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo " +
                               "and filial.bai_codigo = bairrofilial.bai_codigo ");

            // Without a filial selection the report falls back to the default filial, so the list
            // below is never empty and the where clause always starts with this condition.
            String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
            if (filiais == null)
                filiais = new String[]{Variaveis.filialPadrao};

            // Codes are joined with ", ", e.g. selected filiais 1 and 3 give "where a.fil_codigo
            // in (1, 3)".
            buf.append(" where a.fil_codigo in (");
            for (int i = 0; i < filiais.length; i++) {
                buf.append(filiais[i]);
                if (i < filiais.length - 1)
                    buf.append(", ");
            }
            buf.append(") ");

            // City codes go in unquoted, while the bairro codes below are each wrapped in quotes,
            // e.g. bairros 10 and 12 give "in ('10', '12')".
            String[] cidade = getSelecionadosFiltro(FILTRO_CIDADE, 0);
            if (cidade != null){
                buf.append(" and a.cid_codigo in (");
                for (int i = 0; i < cidade.length; i++) {
                    buf.append(cidade[i]);
                    if (i < cidade.length - 1)
                        buf.append(", ");
                }
                buf.append(") ");
            }
            String[] bairro = getSelecionadosFiltro(FILTRO_BAIRRO, 0);
            if (bairro != null){
                buf.append(" and a.bai_codigo in ('");
                for (int i = 0; i < bairro.length; i++) {
                    buf.append(bairro[i]);
                    if (i < bairro.length - 1)
                        buf.append("', '");
                }
                buf.append("') ");
            }
            // Declared outside the branches so the same selections can be sent to the report as
            // variables after the grid is filled.
            String[] paciente = null, convenio = null;
            if (tipoRelatorio == TIPO_MALADIRETA){
                paciente = getSelecionadosFiltroAvancado(FILTRO_PACIENTE, 0);
                if (paciente != null){
                    buf.append(" and a.pac_codigo in (");
                    for (int i = 0; i < paciente.length; i++) {
                        buf.append(paciente[i]);
                        if (i < paciente.length - 1)
                            buf.append(", ");
                    }
                    buf.append(") ");
                }

                convenio = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
                if (convenio != null){
                    buf.append(" and a.con_codigo in (");
                    for (int i = 0; i < convenio.length; i++) {
                        buf.append(convenio[i]);
                        if (i < convenio.length - 1)
                            buf.append(", ");
                    }
                    buf.append(") ");
                }
            }else if (tipoRelatorio == TIPO_CADASTRO){
                // The registration type filters by convenio the same way as the mailing list, but
                // has no patient picker.
                convenio = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
                if (convenio != null){
                    buf.append(" and a.con_codigo in (");
                    for (int i = 0; i < convenio.length; i++) {
                        buf.append(convenio[i]);
                        if (i < convenio.length - 1)
                            buf.append(", ");
                    }
                    buf.append(") ");
                }

                // These combos exist only for kind "C"; e.g. diabetic index 1 adds "and
                // a.pac_diabetico = 'N'", while index 3 adds nothing.
                if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("C")){
                    int indice = this.getFiltroComboIndice(FILTRO_DIABETICO);
                    if (indice < 3) {
                        buf.append(" and a.pac_diabetico = '").append((indice == 0 ? "S" : (indice == 1 ? "N" : "I"))).append("' ");
                    }
                    indice = this.getFiltroComboIndice(FILTRO_FUMANTE);
                    if (indice < 3){
                        buf.append(" and a.pac_fumante = '").append((indice == 0 ? "S" : (indice == 1 ? "N" : "I"))).append("' ");
                    }
                }
            }
            // Index 1 maps to "M" and index 2 to "F"; index 0 leaves sex unrestricted.
            if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("C") || Variaveis.tipoFilialPadrao.equalsIgnoreCase("V")){
                int indice = this.getFiltroComboIndice(FILTRO_SEXO);
                if (indice != 0) {
                    buf.append(" and a.pac_sexo = '").append((indice == 1 ? "M" : "F")).append("' ");
                }
            }

            // Apostrophes are doubled before the text is quoted, and a trailing % makes it a
            // case-insensitive prefix match, e.g. "11" becomes "a.pac_fone ilike '11%'".
            if (!Funcoes.textoVazio(getFiltroTexto(FILTRO_DDD))) {
                buf.append(" and a.pac_fone ilike '");
                buf.append(getFiltroTexto(FILTRO_DDD).replace("'", "''"));
                buf.append("%'");
            }
            // Filtering on b.cid_uf means patients with no matching city row are excluded whenever
            // a state is chosen.
            if (!getFiltroCombo(FILTRO_ESTADO).equals(estados[0])){
                buf.append(" and b.cid_uf = '");
                buf.append(getFiltroCombo(FILTRO_ESTADO));
                buf.append("'");
            }
            // The mailing flag is only enforced in the mailing-list mode and only while the check
            // is on.
            if (tipoRelatorio == TIPO_MALADIRETA && getFiltroCheck(FILTRO_MALADIRETA)){
                buf.append(" and a.pac_maladireta = true ");
            }
            if (getFiltroCheck(FILTRO_VIP)){
                buf.append(" and a.pac_vip = true ");
            }
            // Keeps only patients whose origin filial equals the filial they are stored under.
            if (getFiltroCheck(FILTRO_FILIAL_ORIGEM)){
                buf.append(" and a.fil_codorigem = a.fil_codigo ");
            }
            // Requires an e-mail that is neither null nor only blanks.
            if (getFiltroCheck(FILTRO_EMAIL)){
                buf.append(" and (a.pac_email is not null and trim(a.pac_email) <> '') ");
            }

            // Builds inclusive year-month-day bounds from one year and the two day/month pairs,
            // with month and day padded to two characters, e.g. year 1990, 11/15 to 12/20 gives
            // "pac_datanasc >= '1990-11-15'" and "<= '1990-12-20'".
            if (tipoRelatorio == TIPO_MALADIRETA && !Funcoes.textoVazio(getFiltroNumero(FILTRO_ANO_NASCIMENTO)) && intervalo) {
                buf.append(" and a.pac_datanasc >= '").append(getFiltroNumero(FILTRO_ANO_NASCIMENTO)).append("-")
                        .append(StringUtil.preencheString("" + getFiltroComboIndice(FILTRO_MES_NASCIMENTO), 2, '0', 1)).append("-")
                        .append(StringUtil.preencheString("" + getFiltroNumero(FILTRO_DIA_NASCIMENTO), 2, '0', 1)).append("' ");
                buf.append(" and a.pac_datanasc <= '").append(getFiltroNumero(FILTRO_ANO_NASCIMENTO)).append("-")
                        .append(StringUtil.preencheString("" + getFiltroComboIndice(FILTRO_MES_NASCIMENTO2), 2, '0', 1)).append("-")
                        .append(StringUtil.preencheString("" + getFiltroNumero(FILTRO_DIA_NASCIMENTO2), 2, '0', 1)).append("' ");
            }
            // These day, month and year matches are added in the mailing-list mode whether or not
            // the interval is on, so in interval mode they further narrow the date range.
            if (tipoRelatorio == TIPO_MALADIRETA){
                //Filtro do dia de nascimento
                if (!Funcoes.textoVazio(getFiltroNumero(FILTRO_DIA_NASCIMENTO)) && Funcoes.textoVazio(getFiltroNumero(FILTRO_DIA_NASCIMENTO2))){
                    buf.append(" and extract(day from a.pac_datanasc) = ").append(getFiltroNumero(FILTRO_DIA_NASCIMENTO));
                }else if (!Funcoes.textoVazio(getFiltroNumero(FILTRO_DIA_NASCIMENTO))){
                    buf.append(" and extract(day from a.pac_datanasc) >= ").append(getFiltroNumero(FILTRO_DIA_NASCIMENTO));
                }
                if (!Funcoes.textoVazio(getFiltroNumero(FILTRO_DIA_NASCIMENTO2)) && Funcoes.textoVazio(getFiltroNumero(FILTRO_DIA_NASCIMENTO))){
                    buf.append(" and extract(day from a.pac_datanasc) = ").append(getFiltroNumero(FILTRO_DIA_NASCIMENTO2));
                }else if (!Funcoes.textoVazio(getFiltroNumero(FILTRO_DIA_NASCIMENTO2))){
                    buf.append(" and extract(day from a.pac_datanasc) <= ").append(getFiltroNumero(FILTRO_DIA_NASCIMENTO2));
                }

                //Filtro do mês de nascimento
                if (getFiltroComboIndice(FILTRO_MES_NASCIMENTO) > 0 && getFiltroComboIndice(FILTRO_MES_NASCIMENTO2) <= 0){
                    buf.append(" and extract(month from a.pac_datanasc) =").append(getFiltroComboIndice(FILTRO_MES_NASCIMENTO));
                }else if (getFiltroComboIndice(FILTRO_MES_NASCIMENTO) > 0){
                    buf.append(" and extract(month from a.pac_datanasc) >=").append(getFiltroComboIndice(FILTRO_MES_NASCIMENTO));
                }
                if (getFiltroComboIndice(FILTRO_MES_NASCIMENTO2) > 0 && getFiltroComboIndice(FILTRO_MES_NASCIMENTO) <= 0){
                    buf.append(" and extract(month from a.pac_datanasc) =").append(getFiltroComboIndice(FILTRO_MES_NASCIMENTO2));
                }else if (getFiltroComboIndice(FILTRO_MES_NASCIMENTO2) > 0){
                    buf.append(" and extract(month from a.pac_datanasc) <=").append(getFiltroComboIndice(FILTRO_MES_NASCIMENTO2));
                }

                //Filtro do ano de nascimento
                if (!Funcoes.textoVazio(getFiltroNumero(FILTRO_ANO_NASCIMENTO))){
                    buf.append(" and extract(year from a.pac_datanasc) =").append(getFiltroNumero(FILTRO_ANO_NASCIMENTO));
                }
            }

            // Registration bounds compare only the date part of pac_datahora, with the typed date
            // reformatted as MM/dd/yyyy; invalid dates never reach here because validation
            // returned earlier.
            if (tipoRelatorio == TIPO_CADASTRO || tipoRelatorio == TIPO_MALADIRETA) {
                //Filtro de data
                if (!Funcoes.textoVazio(getFiltroData(FILTRO_DATA_INICIAL)) && Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
                    buf.append(" and cast(a.pac_datahora as date) >= '").append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL))).append("'");
                }
                if (!Funcoes.textoVazio(getFiltroData(FILTRO_DATA_FINAL)) && Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
                    buf.append(" and cast(a.pac_datahora as date) <= '").append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL))).append("'");
                }
            }

            // Same condition under which the situation combo was created; index 0 ("Todas") adds
            // nothing.
            if (tipoRelatorio == TIPO_CADASTRO && Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")){
                int pos = getFiltroComboIndice(FILTRO_PROIBIDO);
                if (pos == 1){
                    buf.append(" and NOT COALESCE(pac_proibido, false) ");
                }else if (pos == 2){
                    buf.append(" and COALESCE(pac_proibido, false) ");
                }
            }

            // Rows are always grouped by filial first, then by the chosen order; "Código" and any
            // unmatched label fall to the patient code.
            buf.append(" order by a.fil_codigo, ");
            if (getFiltroCombo(FILTRO_ORDEM).equals("Nome")){
                buf.append("upper(a.pac_nome)");
            }else if (getFiltroCombo(FILTRO_ORDEM).equals("Cidade")){
                buf.append("upper(b.cid_nome)");
            }else if (getFiltroCombo(FILTRO_ORDEM).equals("Cidade/UF")){
                buf.append("upper(b.cid_nome), b.cid_uf");
            }else if (getFiltroCombo(FILTRO_ORDEM).equals("Estado")){
                buf.append("upper(b.cid_uf)");
            }else if (getFiltroCombo(FILTRO_ORDEM).equals("CPF")){
                buf.append("upper(a.pac_cpf)");
            }else if (getFiltroCombo(FILTRO_ORDEM).equals("CNPJ")){
                buf.append("upper(a.pac_cnpj)");
            }else{
                //Ordena pelo código do paciente
                buf.append("a.pac_codigo");
            }

            //Montando a grid
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            // An empty result shows a notice and re-enables printing instead of opening an empty
            // preview.
            if (rs.next()){
                // One model column per entry of campos, in the same order as each row's values.
                ModeloGridTable modelo = new ModeloGridTable(campos);
                do{
                    Object[] o = new Object[campos.length];
                    for (int i = 0; i < campos.length; i++) {
                        // Street-type codes of patient, billing, convenio and doctor addresses are
                        // replaced by their descriptions before reaching the report.
                        if (campos[i].equalsIgnoreCase("tipoLogradouroPaciente") ||
                                campos[i].equalsIgnoreCase("tipoLogradouroCobrancaPaciente") ||
                                campos[i].equalsIgnoreCase("tipoLogradouroConvenio") ||
                                campos[i].equalsIgnoreCase("tipoLogradouroCobrancaConvenio") ||
                                campos[i].equalsIgnoreCase("tipoLogradouroMedico")) {

                            o[i] = Tipos.tipoLogradouroDescricao(rs.getString(campos[i]));
                        } else if (campos[i].equals("anoMesIdadePaciente")) {
                            // Age unit, colour, marital status, smoker and diabetic codes are
                            // likewise turned into display text through Tipos; every other column
                            // is copied as the driver returns it.
                            o[i] = Tipos.tipoIdade(rs.getString(campos[i]));
                        } else if (campos[i].equals("anoMesIdadePaciente")) {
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
                    }
                    // The whole result is copied into the model before the layout query runs,
                    // since that query reuses the same statement.
                    modelo.addLine(o);
                }while(rs.next());

                //Obtendo o relatório para montar XML
                buf.delete(0, buf.length());
                // The buffer is cleared and reused; the layout is looked up by the same code that
                // getModuloAcesso returns for access control.
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso(tipoRelatorio));

                // Executing on the same statement replaces the patient result set, which has
                // already been fully read into the model.
                rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next()){
                    // The printer name comes from the local parameter "impressoraRelatorio"; the
                    // report opens as a preview at half zoom inside panelCentro.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(.5f);
                    // On closing the preview, the panel is cleared and printing is re-enabled,
                    // since no other path does so after a successful run.
                    gerador.setAcaoFechar(new Runnable(){
                        public void run(){
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });

                    // Variables handed to the layout, keyed by the filter names, so the printed
                    // header can show which filters were used.
                    Map<String, Object> var = new HashMap<>();
                    var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                    var.put(FILTRO_ESTADO, getFiltroCombo(FILTRO_ESTADO));
                    var.put(FILTRO_DDD, getFiltroTexto(FILTRO_DDD));

                    // Lists are joined with ", " and an unselected list becomes an empty string;
                    // the filial list holds the default filial when none was picked.
                    buf.delete(0, buf.length());
                    if (filiais != null){
                        for (int i = 0; i < filiais.length; i++) {
                            buf.append(filiais[i]);
                            if (i < filiais.length - 1)
                                buf.append(", ");
                        }
                    }
                    var.put(FILTRO_FILIAL, buf.toString());

                    buf.delete(0, buf.length());
                    if (cidade != null){
                        for (int i = 0; i < cidade.length; i++) {
                            buf.append(cidade[i]);
                            if (i < cidade.length - 1)
                                buf.append(", ");
                        }
                    }
                    var.put(FILTRO_CIDADE, buf.toString());

                    buf.delete(0, buf.length());
                    if (bairro != null){
                        for (int i = 0; i < bairro.length; i++) {
                            buf.append(bairro[i]);
                            if (i < bairro.length - 1)
                                buf.append(", ");
                        }
                    }
                    var.put(FILTRO_BAIRRO, buf.toString());

                    // Patient and convenio selections are sent only in the mailing-list mode,
                    // although the registration query also filters by convenio.
                    if (tipoRelatorio == TIPO_MALADIRETA){
                        buf.delete(0, buf.length());
                        if (paciente != null){
                            for (int i = 0; i < paciente.length; i++) {
                                buf.append(paciente[i]);
                                if (i < paciente.length - 1)
                                    buf.append(", ");
                            }
                        }
                        var.put(FILTRO_PACIENTE, buf.toString());

                        buf.delete(0, buf.length());
                        if (convenio != null){
                            for (int i = 0; i < convenio.length; i++) {
                                buf.append(convenio[i]);
                                if (i < convenio.length - 1)
                                    buf.append(", ");
                            }
                        }
                        var.put(FILTRO_CONVENIO, buf.toString());
                    }

                    // Months are passed as their combo index, so 0 means none chosen and 1 to 12
                    // the month number.
                    if (tipoRelatorio == TIPO_MALADIRETA){
                        var.put(FILTRO_DIA_NASCIMENTO, getFiltroNumero(FILTRO_DIA_NASCIMENTO));
                        var.put(FILTRO_MES_NASCIMENTO, getFiltroComboIndice(FILTRO_MES_NASCIMENTO));
                        var.put(FILTRO_ANO_NASCIMENTO, getFiltroNumero(FILTRO_ANO_NASCIMENTO));
                        var.put(FILTRO_DIA_NASCIMENTO2, getFiltroNumero(FILTRO_DIA_NASCIMENTO2));
                        var.put(FILTRO_MES_NASCIMENTO2, getFiltroComboIndice(FILTRO_MES_NASCIMENTO2));
                    }

                    // Registration dates are sent only for the registration type, and only when
                    // valid, so an empty date leaves its variable absent rather than blank.
                    if (tipoRelatorio == TIPO_CADASTRO){
                        if (!Funcoes.textoVazio(getFiltroData(FILTRO_DATA_INICIAL)) && Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL)))
                            var.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
                        if (!Funcoes.textoVazio(getFiltroData(FILTRO_DATA_FINAL)) && Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL)))
                            var.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));

                        if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")){
                            // The label, not the index, is sent, e.g. index 2 sends "Proibidas".
                            var.put(FILTRO_PROIBIDO, proibido[getFiltroComboIndice(FILTRO_PROIBIDO)]);
                        }

                        if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("C")) {
                            var.put(FILTRO_FUMANTE, getFiltroCombo(FILTRO_FUMANTE));
                            var.put(FILTRO_DIABETICO, getFiltroCombo(FILTRO_DIABETICO));
                        }

                        if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("C") || Variaveis.tipoFilialPadrao.equalsIgnoreCase("V")){
                            var.put(FILTRO_SEXO, getFiltroCombo(FILTRO_SEXO));
                        }
                    }
                    // The two checks are sent as "Sim" or "Não" for display rather than as
                    // booleans.
                    var.put(FILTRO_VIP, (getFiltroCheck(FILTRO_VIP) ? "Sim" : "Não"));
                    var.put(FILTRO_EMAIL, (getFiltroCheck(FILTRO_EMAIL) ? "Sim" : "Não"));

                    // Renders the layout XML with the grid and variables into the preview, then
                    // revalidates the panel so the new content is laid out.
                    gerador.executar(rs.getString("rel_xml"), modelo, var);
                    panelCentro.revalidate();
                } else {
                    // No stored layout for this code: nothing is shown and printing is simply
                    // re-enabled.
                    habilitaBotaoImprimir(true);
                }
            }else{
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
            // Closes the last result set read and releases the shared statement.
            rs.close();
            Conexao.fecharStatement(st);

        }catch(Exception ex){
            // Any failure while querying or building the preview is shown to the user with its
            // stack trace, and the button is re-enabled.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }

        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Access code per report type, also used as rel_codigo of the stored layout; every type other
     * than TIPO_CADASTRO gets the mailing-list code.
     */
    public static long getModuloAcesso(int tipo) {
        if (tipo == TIPO_CADASTRO) {
            return Long.parseLong("0820100100");
        } else {
            return Long.parseLong("0890400300");
        }
    }
}
