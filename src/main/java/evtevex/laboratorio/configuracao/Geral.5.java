package evtevex.laboratorio.configuracao;

import evtevex.comum.Conexao;
import evtevex.comum.ConstantesGerais;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.event.ListSelectionListener;

/**
 * Form for the general system parameters. carregaParametros fills its controls from the single row
 * of the parametros table.
 */
public class Geral extends FrmPadrao implements ActionListener, ListSelectionListener, ThreadFinalizadaListener {

    private TTextField textMenorIdade = new TTextField(2, 1);

    private JComboBox comboCasasPreco = new JComboBox(new String[] { "1", "2", "3" });
    private JComboBox comboEstado = new JComboBox(ConstantesGerais.ESTADOS);

    private JCheckBox checkUppercase = new JCheckBox("Utilizar CAIXA ALTA nos campos");
    private JCheckBox checkBuscaCPF = new JCheckBox("Localizar paciente duplicado pelo CPF");
    private JCheckBox checkLocalizarPacienteDuplicado = new JCheckBox("Localizar paciente duplicado pelo nome");
    private JCheckBox checkPermitirBuscarPacienteNomeRG = new JCheckBox("Permitir pesquisar paciente por Nome/RG");
    private JCheckBox checkSexoVazioPacientes = new JCheckBox("Apresentar sexo vazio no cadastro de pacientes");
    private JCheckBox checkMedicamento = new JCheckBox("N\u00e3o mostrar mensagens dos medicamentos na requisi\u00e7\u00e3o");
    private JCheckBox checkFilialDigitacao = new JCheckBox("Permitir selecionar filial na digita\u00e7\u00e3o");
    private JCheckBox checkContrassenha = new JCheckBox("Utilizar contrassenha na recep\u00e7\u00e3o para solicitar desconto");
    private JCheckBox checkOrdenarSetor = new JCheckBox("Ordenar exames pelo setor em visualiza\u00e7\u00e3o/impress\u00e3o");
    private JCheckBox checkMalaDireta = new JCheckBox("Marcar mala-direta no cadastro do paciente");
    private JCheckBox checkLoginDuplicado = new JCheckBox("Avisar login duplicado");
    private JCheckBox checkColetor = new JCheckBox("Pedir coletor na Coleta de Materiais");
    private JCheckBox checkPesquisaCopia = new JCheckBox("Mostrar c\u00f3digo da c\u00f3pia entre requisi\u00e7\u00f5es");
    private JCheckBox checkPerguntaSaida = new JCheckBox("Perguntar ao finalizar sistema");
    private JCheckBox checkRemarcarDataFatura = new JCheckBox("Remarcar a data de fatura ao desmarcar requisi\u00e7\u00e3o sem pedido/guia");
    private JCheckBox checkRemarcarMaterialRecebido = new JCheckBox("Remarcar a data de fatura ao receber o material faltante do exame");
    private JCheckBox checkDataAnteriorUsandoColeta = new JCheckBox("Utilizar data de coleta como data para resultado anterior");
    private JCheckBox checkTuboPrimario = new JCheckBox("Utilizar tubo prim\u00e1rio");
    private JCheckBox checkCapacidadeTuboPrimario = new JCheckBox("Calcular a capacidade do tubo prim\u00e1rio");
    private JCheckBox checkPendenciaColeta = new JCheckBox("Avisar quando paciente estiver com exames marcados como Falta Material em requisi\u00e7\u00f5es anteriores");
    private JCheckBox checkAgrupaExameParcial = new JCheckBox("Verificar situa\u00e7\u00e3o de todos os exames na impress\u00e3o parcial");
    private JCheckBox checkAnterioresCrescente = new JCheckBox("Utilizar ordena\u00e7\u00e3o crescente nos resultados anteriores");
    private JCheckBox checkCapaSemMaterial = new JCheckBox("Imprimir capa de coleta com material faltante");
    private JCheckBox checkAgruparSetorImpressao = new JCheckBox("Verificar a situa\u00e7\u00e3o de todos os exames do setor na impress\u00e3o autom\u00e1tica");
    private JCheckBox checkPerguntarRetificar = new JCheckBox("Perguntar se deseja retificar o laudo ao remover a confer\u00eancia da digita\u00e7\u00e3o");
    private JCheckBox checkAvisarAniversarioPaciente = new JCheckBox("Avisar anivers\u00e1rio do paciente na requisi\u00e7\u00e3o");
    private JLabel labelAvisarAniversarioPaciente = new JLabel("<html>[<u>Configurar frase</u>]</html>");
    private JCheckBox checkPerguntarDesmarcarLancado = ComponenteFactory.novoJCheckBox("Solicitar confirma\u00e7\u00e3o ao Desmarcar Lan\u00e7ado", (char) 0, null, "Solicita uma confirma\u00e7\u00e3o ao remover o resultado do exame j\u00e1 digitado");
    private JCheckBox checkPesquisarAnterioresAutoCopiaPaciente = new JCheckBox("Pesquisar resultados anteriores em filiais de auto-c\u00f3pia de pacientes");
    private JCheckBox checkMostrarMetodoRequisicao = new JCheckBox("Permitir selecionar o m\u00e9todo do exame na requisi\u00e7\u00e3o (somente Alimentos)");
    private JCheckBox checkAgruparGuiasInterface = new JCheckBox("Agrupar etiquetas/interfaceamento para multiguias");

    TTextField txtCodModelo = new TTextField(5, 1);

    /**
     * Loads every control from the database. When the query returns no row, nothing is changed. A
     * SQLException is shown to the user and stops the load at the failing column, so controls
     * filled before that point keep their new values.
     */
    private void carregaParametros() {
        Statement st = Conexao.getStatement();
        try {
            StringBuffer buf = new StringBuffer("select a.*,  ");
            buf.append("b.lay_descricao, c.cid_nome, c.cid_uf, d.cco_conta ");
            buf.append(" from parametros a ");
            buf.append("left join layout b on a.lay_codigo=b.lay_codigo ");
            buf.append("left join cidades c on a.cid_codigo=c.cid_codigo ");
            // Left joins keep the parametros row even when it has no layout, city or cash account;
            // lay_descricao, cid_nome and cco_conta then come back null. "order by d.fil_codigo
            // limit 1" means at most one row is read, taking the one whose linked account has the
            // lowest branch code.
            buf.append("left join contacorrente d on a.cco_reduzido = d.cco_reduzido order by d.fil_codigo limit 1");
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            if (rs.next()) {
                codigoCliente = rs.getString("par_cliente");
                estacoes = rs.getString("par_estacoes");
                copiarCliente = rs.getString("par_copiarcliente");
                // An empty or null stored key is kept as "" rather than null.
                chaveCriptografia = !Funcoes.textoVazio(rs.getString("par_chavecripto")) ? rs.getString("par_chavecripto") : "";

                this.chaveCriptografia = (!Funcoes.textoVazio(rs.getString("par_chavecripto")) ? rs.getString("par_chavecripto") : "");
                textMenorIdade.setText(rs.getString("par_menoridade"));
                txtCodModelo.setText(rs.getString("lay_codigo"));
                txtCodCidade.setText(rs.getString("cid_codigo"));
                txtDescModelo.setText(rs.getString("lay_descricao"));
                // The city label is written only when a city name exists, formatted as name plus
                // state, for example "Campinas (SP)". Otherwise the field keeps its previous text.
                if (!DBUtil.campoNull(rs.getString("cid_nome"))) {
                    txtDescCidade.setText(rs.getString("cid_nome") + " (" + rs.getString("cid_uf") + ")");
                }
                comboEstado.setSelectedItem(rs.getString("par_ufdefault"));
                checkTuboPrimario.setSelected(rs.getBoolean("par_tuboprimario"));
                // The capacity option only makes sense with primary tubes. It is enabled only when
                // the primary tube option is on.
                this.checkCapacidadeTuboPrimario.setEnabled(checkTuboPrimario.isSelected());
                // The stored capacity flag is honoured only while primary tubes are on, so the box
                // never shows as selected while it is disabled.
                this.checkCapacidadeTuboPrimario.setSelected(rs.getBoolean("par_usarcapacidadetuboprimario") && checkTuboPrimario.isSelected());
                checkUppercase.setSelected(rs.getBoolean("par_uppercase"));
                checkBuscaCPF.setSelected(rs.getBoolean("par_buscacpf"));
                checkLocalizarPacienteDuplicado.setSelected(rs.getBoolean("par_listarpacientepornome"));
                checkPermitirBuscarPacienteNomeRG.setSelected(rs.getBoolean("par_pesquisarnomerg"));
                checkSexoVazioPacientes.setSelected(rs.getBoolean("par_sexovazio"));
                checkConferencia.setSelected(rs.getBoolean("par_needconferencia"));
                checkMedicamento.setSelected(rs.getBoolean("par_mostramedicamento"));
                checkFilialDigitacao.setSelected(rs.getBoolean("par_showfilialdigitacao"));
                checkContrassenha.setSelected(rs.getBoolean("par_contrasenha"));
                checkOrdenarSetor.setSelected(rs.getBoolean("par_ordenarsetor"));
                this.comboOrdenarComprovante.setSelectedItem(Tipos.tipoOrdemExamesComprovante(rs.getString("par_ordemcomprovante")));
                this.comboExportacaoInterface.setSelectedItem(Tipos.tipoExportacaoInterface(rs.getString("par_tipoexportarinterface")));
                checkMalaDireta.setSelected(rs.getBoolean("par_maladireta"));
                checkWebArquivo.setSelected(rs.getBoolean("par_webarquivo"));
                checkLoginDuplicado.setSelected(rs.getBoolean("par_loginduplicado"));
                checkColetor.setSelected(rs.getBoolean("par_pedircoletor"));
                checkPesquisaCopia.setSelected(rs.getBoolean("par_pesquisacopia"));
                checkPerguntaSaida.setSelected(rs.getBoolean("par_perguntasaida"));
                checkObrigaDosagem.setSelected(rs.getBoolean("par_obrigadosagem"));
                checkRemarcarDataFatura.setSelected(rs.getBoolean("par_remarcardatafatura"));
                checkRemarcarMaterialRecebido.setSelected(rs.getBoolean("par_remarcarfaturarecoleta"));
                checkPerguntarMotivo.setSelected(rs.getBoolean("par_perguntaexclusao"));
                checkObrigaSituacaoRequisicao.setSelected(rs.getBoolean("par_obrigasituacao"));
                checkObrigaDadosChequeCaixa.setSelected(rs.getBoolean("par_obrigadadoscheque"));
                checkDataAnteriorUsandoColeta.setSelected(rs.getBoolean("par_dataanteriorcoleta"));
                checkPendenciaColeta.setSelected(rs.getBoolean("par_pendenciacoleta"));
                checkAgrupaExameParcial.setSelected(rs.getBoolean("par_agruparexamesparcial"));
                checkAgruparSetorImpressao.setSelected(rs.getBoolean("par_imprimirprontossetor"));
                checkCapaSemMaterial.setSelected(rs.getBoolean("par_capasemmaterial"));
                // Ascending order is checked only when the stored value is exactly "C". Null or
                // any other value leaves it unchecked.
                checkAnterioresCrescente.setSelected(!DBUtil.campoNull(rs.getString("par_ordenaranterior")) && rs.getString("par_ordenaranterior").equals("C"));

                // These columns are read only when ParametrosGerais reports that they exist in
                // parametros. Reading a column label that is not in the result set throws
                // SQLException, which would abort the rest of the load.
                if (ParametrosGerais.campoParametroExiste("par_pesquisafornecedor")) {
                    this.checkPesquisaFornecedor.setSelected(rs.getBoolean("par_pesquisafornecedor"));
                }

                if (ParametrosGerais.campoParametroExiste("par_gerarpreviafaturamento")) {
                    this.checkGerarPreviaFaturamento.setSelected(rs.getBoolean("par_gerarpreviafaturamento"));
                }

                if (ParametrosGerais.campoParametroExiste("par_validadeorcamento")) {
                    // A null or non-numeric validity period is shown as "0".
                    this.textValidadeOrcamento.setText(Funcoes.isNumeric(rs.getString("par_validadeorcamento")) ? rs.getString("par_validadeorcamento") : "0");
                }

                if (ParametrosGerais.campoParametroExiste("par_metodorstanterior")) {
                    this.checkUtililzarMetodologiaResultadosAnteriores.setSelected(rs.getBoolean("par_metodorstanterior"));
                }

                if (ParametrosGerais.campoParametroExiste("par_analisecriticaestoque")) {
                    this.checkSolicitarAnaliseCriticaMovimentarMateriaisEstoque.setSelected(rs.getBoolean("par_analisecriticaestoque"));
                }

                if (ParametrosGerais.campoParametroExiste("par_agruparmapa")) {
                    this.checkAgruparImpressãoMapaMultiguia.setSelected(rs.getBoolean("par_agruparmapa"));
                }

                // The stored integers are used directly as combo positions. SQL NULL reads as 0
                // and selects the first item. A value outside the item range makes
                // setSelectedIndex throw IllegalArgumentException.
                comboSequencia.setSelectedIndex(rs.getInt("par_seqimpressora"));
                comboInterface.setSelectedIndex(rs.getInt("par_exportarinterface"));
                comboAgruparInterface.setSelectedIndex(rs.getInt("par_agruparinterface"));
                txtQtdeExames.setText(rs.getString("par_qtdeexamescc"));
                txtColunasRodape.setText(rs.getString("par_colunasrodapecomprovante"));
                txtCodContaCaixa.setText(rs.getString("cco_reduzido"));
                txtDescContaCaixa.setText(rs.getString("cco_conta"));
                txtRetrocessoColeta.setText(rs.getString("par_voltacoleta"));
                comboMascaraFone.setSelectedItem(rs.getString("par_mascarafone"));
                textMascaraPlano.setText(rs.getString("par_mascaraplanoconta"));
                textMascaraCentroCusto.setText(rs.getString("par_mascaracentrocusto"));
                comboFontePadrao.setSelectedItem(rs.getString("par_fontepadrao"));
                comboPendenciaPaciente.setSelectedIndex(rs.getInt("par_pendenciapaciente"));
                comboIntegracao.setSelectedItem(Tipos.tipoIntegracao(rs.getString("par_tipointegracao")));
                // Empty password settings are shown as "0" so the fields never display blank.
                if (Funcoes.textoVazio(rs.getString("par_prazovalidadesenha"))) {
                    textValidadeSenhaUsuario.setText("0");
                } else {
                    textValidadeSenhaUsuario.setText(rs.getString("par_prazovalidadesenha"));
                }
                if (Funcoes.textoVazio(rs.getString("par_qtdecaracteressenha"))) {
                    textQtdeMinimaCaracter.setText("0");
                } else {
                    textQtdeMinimaCaracter.setText(rs.getString("par_qtdecaracteressenha"));
                }
                if (Funcoes.textoVazio(rs.getString("par_qtdesenhaanterior"))) {
                    textValidarSenhasRepitidas.setText("0");
                } else {
                    textValidarSenhasRepitidas.setText(rs.getString("par_qtdesenhaanterior"));
                }
                // 300 is the default maximum for the advanced filter. It is replaced only when a
                // value is stored.
                textMaximoFiltroAvancado.setText("300");
                if (!Funcoes.textoVazio(rs.getString("par_qtdeitensconsulta"))) {
                    textMaximoFiltroAvancado.setText(rs.getString("par_qtdeitensconsulta"));
                }

                // Integration IPs are stored as one string separated by ";". "a;b" becomes two
                // list entries. An empty column leaves the list empty.
                String[] ips = !Funcoes.textoVazio(rs.getString("par_ipintegracao")) ? rs.getString("par_ipintegracao").split(";") : null;
                // The list is cleared first so reloading the parameters does not append duplicate
                // entries.
                modeloListIpIntegracao.clear();
                if (ips != null) {
                    if (ips.length > 0) {
                        for (String s : ips) {
                            modeloListIpIntegracao.addElement(s);
                        }
                    } else {
                        modeloListIpIntegracao.addElement(ips[0]);
                    }
                }
                comboTipoAcesso.setSelectedItem(Tipos.tipoControleAcesso(rs.getString("par_tipoacesso")));
                comboTipoSoroteca.setSelectedItem(Tipos.tipoEtiquetaSoroteca(rs.getString("par_tiposoroteca")));
                this.textIpWsNfse.setText(rs.getString("par_ipwsnfse"));
                this.textPortaWsNfse.setText(rs.getString("par_portawsnfse"));
                comboAutorizaCompra.setSelectedItem(Tipos.tipoAutorizacaoCompra(rs.getString("par_tipoautorizacaocompra")));
                comboMovimentarEstoque.setSelectedItem(Tipos.tipoMovimentarEstoque(rs.getString("par_movimentarestoque")));

                checkAgruparGuiasInterface.setSelected(rs.getBoolean("par_agruparinterfaceguias"));
                checkAgruparEtiquetasPorQuantidade.setSelected(rs.getBoolean("par_agruparetiquetaqtde"));
                checkEtiquetaTriagemTuboTriado.setSelected(rs.getBoolean("par_etiquetacomotriado"));
                checkTermoConsentimento.setSelected(rs.getBoolean("par_agruparimpressaotermo"));
                checkExigirPaiMaeMenor.setSelected(rs.getBoolean("par_exigirpaimaemenor"));
                checkExigirResponsavel.setSelected(rs.getBoolean("par_exigirresponsavelincapaz"));
                checkExigirEmailMenor.setSelected(rs.getBoolean("par_exigiremailmenor"));
                checkExigirEmailPaciente.setSelected(rs.getBoolean("par_exigiremailpaciente"));
                checkExigirCPFCNPJ.setSelected(rs.getBoolean("par_exigircpfcnpj"));
                checkExigirEndereco.setSelected(rs.getBoolean("par_exigirendereco"));
                checkExigirBairro.setSelected(rs.getBoolean("par_exigirbairro"));
                checkExigirCEP.setSelected(rs.getBoolean("par_exigircep"));
                checkExigirCidade.setSelected(rs.getBoolean("par_exigircidade"));
                checkExigirTelefone.setSelected(rs.getBoolean("par_exigirtelefone"));
                checkExigirDadosPagadorDmed.setSelected(rs.getBoolean("par_exigircpfpagador"));
                checkProibirPoliticaDesconto.setSelected(rs.getBoolean("par_proibirpoliticadesconto"));
                checkExigirMotivoAlteracao.setSelected(rs.getBoolean("par_exigealteracaorequisicao"));
                checkImprimirMapaPorMetodo.setSelected(rs.getBoolean("par_mapapormetodo"));
                checkAvisarTermoConsentimento.setSelected(rs.getBoolean("par_avisartermoimpresso"));
                checkOcultarExamesApenasFaturamento.setSelected(rs.getBoolean("par_ocultarapenasfaturamento"));

                checkAtualizarCadastroPacienteDias.setSelected(rs.getBoolean("par_atualizarpaciente"));
                // The day-count field is enabled and editable only while periodic patient updates
                // are on. SQL NULL days are shown as "0".
                this.textQtdeDiasAtualizaPaciente.setEnabled(checkAtualizarCadastroPacienteDias.isSelected());
                this.textQtdeDiasAtualizaPaciente.setEditable(checkAtualizarCadastroPacienteDias.isSelected());
                this.textQtdeDiasAtualizaPaciente.setText(String.valueOf(rs.getInt("par_diasatualizapaciente")));

                this.checkPerguntarRetificar.setSelected(rs.getBoolean("par_perguntarretificarlaudo"));
                this.checkAvisarAniversarioPaciente.setSelected(rs.getBoolean("par_avisaraniversario"));
                this.mensagemAniversarioPaciente = rs.getString("par_mensagemaniversario");

                // The link to configure the birthday phrase is shown only when the birthday
                // warning is on.
                this.labelAvisarAniversarioPaciente.setVisible(this.checkAvisarAniversarioPaciente.isSelected());
                this.checkPerguntarDesmarcarLancado.setSelected(rs.getBoolean("par_perguntardesmarcarlancado"));
                this.checkPerguntarManterResultadoDigitado.setSelected(rs.getBoolean("par_perguntamanterlayout"));
                this.checkPesquisarAnterioresAutoCopiaPaciente.setSelected(rs.getBoolean("par_anterioresautocopia"));
                this.checkMostrarMetodoRequisicao.setSelected(rs.getBoolean("par_mostrarmetodorequisicao"));
                this.checkExigirIndicacaoPaciente.setSelected(rs.getBoolean("par_exigirindicacaopaciente"));
                this.checkExigirEmpresaPaciente.setSelected(rs.getBoolean("par_exigirempresapaciente"));
                this.checkExigirDataNascimentoPaciente.setSelected(rs.getBoolean("par_exigirdatanascimentopaciente"));
                this.comboPerguntarValorEstoque.setSelectedItem(Tipos.tipoParametroCalculoEstoque(rs.getString("par_perguntarvalorestoque")));
                // SQL NULL minimum CPF age reads as 0 and is shown as "0".
                this.textIdadeCPF.setText(String.valueOf(rs.getInt("par_idademinimacpf")));

                this.checkApresentarTelaErroParada.setSelected(rs.getBoolean("par_apresentarerroparada"));
                this.checkExigirConferenciaTransferencia.setSelected(rs.getBoolean("par_exigirconferirtransferencia"));
                this.checkExigirRegistroGeral.setSelected(rs.getBoolean("par_exigirrg"));
                this.checkPrecoMetodologia.setSelected(rs.getBoolean("par_precometodologia"));
                this.checkExigirAberturaFechamentoLote.setSelected(rs.getBoolean("par_exigiraberturalote"));
                this.checkCalcularPrevisaoPorRecebimento.setSelected(rs.getBoolean("par_dataentregarecebimento"));
                this.filiaisIntegracao = rs.getString("par_filiaisintegracao");
                this.xmlIntegracaoIDS = rs.getString("par_integracaoids");
                this.textMaxDiasAgendamento.setText(rs.getString("par_diasmaxagenda"));

                // Only "1", "2" or "3" match an item of comboCasasPreco. Any other stored value
                // leaves the current selection unchanged.
                comboCasasPreco.setSelectedItem(rs.getString("par_casasprecoexame"));
                // The rounding combos are matched by item code, not by position. When no item has
                // the stored code, the current selection stays unchanged.
                int tipo = rs.getInt("par_tipoarredondamentopreco");
                for (int i = 0; i < this.comboArredondaPreco.getItemCount(); i++) {
                    ObjetoComboArredonda o = (ObjetoComboArredonda) this.comboArredondaPreco.getItemAt(i);
                    if (o.getCodigo() == tipo) {
                        this.comboArredondaPreco.setSelectedIndex(i);
                        break;
                    }
                }

                this.comboCasasImposto.setSelectedItem(rs.getString("par_casasimpostonota"));
                tipo = rs.getInt("par_tipoarredondamentoimposto");
                for (int i = 0; i < this.comboArredondamentoImposto.getItemCount(); i++) {
                    ObjetoComboArredonda o = (ObjetoComboArredonda) this.comboArredondamentoImposto.getItemAt(i);
                    if (o.getCodigo() == tipo) {
                        this.comboArredondamentoImposto.setSelectedIndex(i);
                        break;
                    }
                }

                String rastreabilidade = rs.getString("par_manterrastreabilidade");
                for (int i = 0; i < this.comboManterRastreabilidade.getItemCount(); i++) {
                    CampoCombo o = (CampoCombo) this.comboManterRastreabilidade.getItemAt(i);
                    // When the column is null, equals is false for every item, so no item gets
                    // selected here.
                    if (o.codigo.equals(rastreabilidade)) {
                        this.comboManterRastreabilidade.setSelectedIndex(i);
                        break;
                    }
                }

                // An empty column maps to ProtocoloIntegracaoHospital.NENHUM. Otherwise the stored
                // code is looked up.
                this.comboIntegracaoHospital.setSelectedItem(Funcoes.textoVazio(rs.getString("par_integracaohospital")) ? ProtocoloIntegracaoHospital.NENHUM : ProtocoloIntegracaoHospital.getProtocoloCodigo(rs.getString("par_integracaohospital")));

                // An empty or null value defaults to "M". Items are matched ignoring case.
                String eventoGerador = ((rs.getString("par_tipointegracaosigh") != null) && (!Funcoes.textoVazio(rs.getString("par_tipointegracaosigh"))) ? rs.getString("par_tipointegracaosigh") : "M");
                for (int i = 0; i < this.comboEventoGeradorIntegracaoSigh.getItemCount(); i++) {
                    ObjetoEventoGeradorSigh o = (ObjetoEventoGeradorSigh) this.comboEventoGeradorIntegracaoSigh.getItemAt(i);
                    if (o.getCodigo().equalsIgnoreCase(eventoGerador)) {
                        this.comboEventoGeradorIntegracaoSigh.setSelectedIndex(i);
                        break;
                    }
                }

                Statement stAux = Conexao.getStatement();
                try {
                    // This column holds tagged values read with StringUtil.getValor. "filiais" is
                    // a comma list of branch codes, and "padrao" is a single numeric branch code.
                    // For example, filiais "1,3" selects {"1","3"} and checks the item.
                    String filiaisIntegracaoHospital = rs.getString("par_filiaisintegracaohospital");
                    if (!Funcoes.textoVazio(filiaisIntegracaoHospital)) {
                        String tagFiliais = StringUtil.getValor(filiaisIntegracaoHospital, "filiais");
                        if (!Funcoes.textoVazio(tagFiliais)) {
                            Object[] filiais = StringUtil.explode(tagFiliais, ",").toArray();

                            String[] filiaisAux = new String[filiais.length];
                            for (int i = 0; i < filiais.length; i++) {
                                filiaisAux[i] = filiais[i].toString();
                            }

                            itemFiliaisIntegrarSigh.setSelecionados(filiaisAux);
                            itemFiliaisIntegrarSigh.setSelected(true);
                        }

                        String tagFilialPadrao = StringUtil.getValor(filiaisIntegracaoHospital, "padrao");
                        if (!Funcoes.textoVazio(tagFilialPadrao) && (Funcoes.isNumeric(tagFilialPadrao))) {
                            // JComboBox selects the item that equals this object, so the default
                            // branch is matched only if DadosFilial treats an item with the same
                            // code as equal. A non-numeric "padrao" is ignored.
                            comboFilialPadraoSigh.setSelectedItem(new DadosFilial(Integer.parseInt(tagFilialPadrao), ""));
                        }
                    }
                } finally {
                    // Closed in finally so the auxiliary statement is released even if parsing the
                    // branch tags throws.
                    Conexao.fecharStatement(stAux);
                }

                // Formato esperado: filial;requisicao;tubo
                String digitos = DBUtil.campoNull(rs.getString("par_digitostubo")) ? "" : rs.getString("par_digitostubo");
                // The value must look like "filial;requisicao;tubo", for example "2;8;2", with the
                // separator not in first position and exactly three parts. Anything else falls
                // back to the defaults 2, 8 and 2.
                String[] dig = digitos.indexOf(";") > 0 ? digitos.split(";") : null;
                if ((dig != null) && (dig.length == 3)) {
                    // parseInt normalises the stored digits, so "02" is shown as "2". A
                    // non-numeric part throws NumberFormatException, which the SQLException
                    // handler below does not catch.
                    textDigitosFilial.setText(String.valueOf(Integer.parseInt(dig[0])));
                    textDigitosRequisicao.setText(String.valueOf(Integer.parseInt(dig[1])));
                    textDigitosTubo.setText(String.valueOf(Integer.parseInt(dig[2])));
                } else {
                    textDigitosFilial.setText("2");
                    textDigitosRequisicao.setText("8");
                    textDigitosTubo.setText("2");
                }

                preencheDadosAutoCopia(rs);

                // Runs after every control has been filled, so it sees the loaded values.
                this.tabelaSelecionada();
            }
            // Reached only when no SQLException occurs.
            rs.close();
        } catch (SQLException sqlex) {
            ErrorLogger.mostraMensagem(this, sqlex.getMessage(), sqlex.getStackTrace(), "Geral (809)");
        }
        // Runs after the catch, so the statement is closed whether the load succeeded or a
        // SQLException was reported.
        Conexao.fecharStatement(st);
    }
}
