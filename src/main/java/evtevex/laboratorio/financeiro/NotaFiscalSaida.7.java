package evtevex.laboratorio.financeiro;

import evtevex.comum.Conexao;
import evtevex.comum.Pesquisas;
import evtevex.comum.Tipos;
import evtevex.laboratorio.financeiro.util.TipoServico;
import evtevex.laboratorio.util.faturamento.FuncoesGerais;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.FormaPagamentoVO;
import evtevex.model.vo.cadastro.financeiro.SeriesVO;
import evtevex.model.vo.cadastro.financeiro.ServicoVO;
import evtevex.service.cadastro.ConvenioService;
import evtevex.service.cadastro.EntidadeService;
import evtevex.service.cadastro.PacienteService;
import evtevex.service.cadastro.financeiro.FormaPagamentoParcelaService;
import evtevex.service.cadastro.financeiro.FormaPagamentoService;
import evtevex.service.cadastro.financeiro.SeriesService;
import evtevex.service.cadastro.financeiro.ServicoService;
import evtevex.service.financeiro.NotaFiscalService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class NotaFiscalSaida  extends JPanel implements ActionListener, FocusListener, ClipboardOwner {

    private boolean isPesquisandoFilial = false;

    /**
     * Holds the one-letter type code used in searches. The description comes from
     * Tipos.tipoCadastro and is what the combo shows.
     */
    private enum TipoCadastro {

        FUNCIONARIO("U", Tipos.tipoCadastro("U")),
        FORNECEDOR("F", Tipos.tipoCadastro("F")),
        COLETADOR("C", Tipos.tipoCadastro("C")),
        REPRESENTANTE("R", Tipos.tipoCadastro("R")),
        PACIENTE("P", Tipos.tipoCadastro("P")),

        EMPRESA("E", Tipos.tipoCadastro("E")),
        CONVENIO("O", Tipos.tipoCadastro("O"));

        private String tipo = "";
        private String descricao = "";

        TipoCadastro(String tipo, String descricao) {
            this.tipo = tipo;
            this.descricao = descricao;
        }

        public String getDescricao() {
            return descricao;
        }

        public String getTipo() {
            return tipo;
        }

        @Override
        public String toString() {
            return descricao;
        }
    }

    /**
     * SERVICOS
     */
    NotaFiscalService serviceNota = new NotaFiscalService();
    ConvenioService serviceConvenio = new ConvenioService();
    EntidadeService serviceEntidade = new EntidadeService();
    PacienteService servicePaciente = new PacienteService();
    SeriesService serviceSerie = new SeriesService();
    ServicoService serviceServico = new ServicoService();
    FormaPagamentoService serviceFormaPagamento = new FormaPagamentoService();
    FormaPagamentoParcelaService serviceFormaPagamentoParcela = new FormaPagamentoParcelaService();

    /**
     * CAMPOS TEXTO
     */
    TTextField textCodigoSerie = new TTextField(2);
    TTextField textNumeroNota = new TTextField(8, 1);
    TTextField textDataEmissao = new TTextField(10, 4);
    TTextField textCodigoCadastro = new TTextField(12, 1);
    TTextField textCodigoServico = new TTextField(5, 1);
    TTextField textCodigoForma = new TTextField(5, 1);
    TTextField textParcela = new TTextField(3, 1);
    TTextField textDataParcela = new TTextField(10, 4);
    TTextField textValorParcela = new TTextField(10, 2);
    /**
     * Static, so every NotaFiscalSaida panel shares this branch field.
     */
    private static TTextField textFilial = new TTextField(8, 1);

    /**
     * CAMPOS TEXTO - LABELS
     */
    private JLabel labelValorFilial = ComponenteFactory.novoJLabel("", new Dimension(100, 20), this.titled);
    JLabel labelDescSerie = new JLabel();
    JLabel labelCadastro = new JLabel();
    JLabel labelDescServico = new JLabel();
    JLabel labelDescForma = new JLabel();

    /**
     * COMBOS
     */
    JComboBox comboTipoCadastro = new JComboBox(new TipoCadastro[]{TipoCadastro.PACIENTE, TipoCadastro.CONVENIO, TipoCadastro.EMPRESA});

    /**
     * MODELOS
     */
    ModeloGridTable modeloParcela = new ModeloGridTable(new String[]{"Parc.", "Vencimento", "Bruto", "Líquido"});

    /**
     * VARIAVEIS DE CONTROLE
     */
    private String[] faturasAnexas = null;
    private String resumo = "";

    /**
     * Static and shared across instances. The value 2 selects individual-person rules in service
     * checks and searches.
     */
    private static int tipoTela = 3;
    private static NotaFiscalBean retorno = null;
    private ServicoVO servico = null;

    /**
     * Static, so the NFS-e state applies to every open panel.
     */
    private static boolean isNotaFiscalEletronicaAtivada = false;
    private static SeriesVO serie = null;

    public boolean verificaButtonServicoClickado = false;

    private void calcularParcelasAutomatico() throws Exception {

        // Runs only when a payment form code is filled in and resolved. Otherwise the method
        // returns without any message.
        if (!Funcoes.textoVazio(textCodigoForma.getText()) && !labelDescForma.getText().equalsIgnoreCase("Não cadastrado")) {
            if (Funcoes.textoVazio(textCodigoSerie.getText()) || labelDescSerie.getText().equalsIgnoreCase("Não cadastrado")) {
                Funcoes.mensagem(this, "A série está incorreta", 2);
                return;
            }

            // With electronic invoicing active, the note number is not required to be numeric.
            if (!isNotaFiscalEletronicaAtivada && !Funcoes.isNumeric(textNumeroNota.getText())) {
                Funcoes.mensagem(this, "Número da nota incorreto", 2);
                return;
            }

            // An invalid emission date is replaced by today's date instead of being rejected.
            if (!Funcoes.verificaData(textDataEmissao.getText())) {
                textDataEmissao.setText(Funcoes.formataData(new Date()));
            }

            FilialVO filial = new FilialVO();
            // An empty or non-numeric branch field throws NumberFormatException here, after the
            // checks above have passed.
            filial.setCodigo(Integer.parseInt(textFilial.getText()));

            // Both codes go through Integer.parseInt, so only digits reach the where clause, and
            // non-numeric text throws out of the method. Parcel rules come back ordered by
            // fpp_parcela.
            ArrayList<ReceberPagarBean> parcelas = serviceNota.gerarParcelas(getBeanPreenchido(), serviceFormaPagamentoParcela.load(" where fil_codigo = " + String.valueOf(filial.getCodigo())
                    + " and fpg_codigo = " + String.valueOf(Integer.parseInt(textCodigoForma.getText().trim())) + " order by fpp_parcela "));

            // The grid must be filled before the summary below, which reads its row count.
            adicionarParcelasGrid(parcelas);
            // Expects at least one generated parcel. The parcels replace the set held in retorno
            // only when the first one already carries a code.
            if(parcelas.get(0).getCodigo() != null) {
                retorno.setParcelas(new HashSet<>(parcelas));
            }

            // The statement is closed in finally, so it is released even when building the summary
            // fails.
            Statement st = Conexao.getStatement();

            try {
                // A summary is built only when attached invoices exist. Otherwise resumo keeps its
                // previous value.
                if (faturasAnexas != null) {
                    resumo = FuncoesGerais.criaResumoFatura(st, textFilial.getText(), modeloParcela.getRowCount(), true, faturasAnexas);
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "NotaFiscalSaida: 1046");
            } finally {
                Conexao.fecharStatement();
            }
        }
    }

    private void buscaServico(String codigo) {
        if (Funcoes.textoVazio(textFilial.getText())) {
            Funcoes.mensagem(this, "Filial não informada.", 2);
            ScreenUtil.requisitarFoco(textFilial);

            return;
        }

        if (Funcoes.textoVazio(codigo)) {
            textCodigoServico.setText("");
            labelDescServico.setText("");
            return;
        }

        try {
            HashMap<String, Object> map = new HashMap<>();
            map.put("fil_codigo", textFilial.getText());
            map.put("svc_codigo", codigo);

            servico = (ServicoVO) serviceServico.getVO(map);
            if (tipoServicoValido()) {
                return;
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "NotaFiscalSaida:583");
        }
    }

    /**
     * Checks the loaded service against the screen type. When tipoTela is 2, person-company
     * services are rejected; any other tipoTela rejects person-individual services. A blank
     * service type counts as both. On success it fills the fields and recalculates totals. Returns
     * false only on a type mismatch. A null service returns true after marking the label "Não
     * cadastrado".
     */
    private boolean tipoServicoValido() {
        if (servico != null) {
            String mensagemValidacao = "Serviço não pode ser utilizado em Nota Fiscal de Pessoa ";
            TipoServico tipoServico = null;

            if (Funcoes.textoVazio(servico.getTipoServico())) {
                tipoServico = TipoServico.PESSOA_FISICA_E_JURIDICA;
            } else {
                tipoServico = TipoServico.codigoToTipoServico(servico.getTipoServico());
            }

            if (tipoTela == 2 && tipoServico.equals(TipoServico.PESSOA_JURIDICA)) {
                mensagemValidacao += "Física.";

                Funcoes.mensagem(this, mensagemValidacao, 2);
                ScreenUtil.requisitarFoco(textCodigoServico);

                return false;
            } else if (tipoTela != 2
                    && tipoServico.equals(TipoServico.PESSOA_FISICA)) {
                mensagemValidacao += "Jurídica.";

                Funcoes.mensagem(this, mensagemValidacao, 2);
                ScreenUtil.requisitarFoco(textCodigoServico);

                return false;
            }

            textCodigoServico.setText(String.valueOf(servico.getCodigo()));
            labelDescServico.setText(servico.getDescricao());

            servicosAlterados();
        } else {
            labelDescServico.setText("Não cadastrado");
            ScreenUtil.requisitarFoco(textCodigoServico);
        }

        return true;
    }

    private void buscaFormaPagamento(String codigo) {
        // The null check comes first, so textoVazio is never given null from here.
        if (codigo != null && !Funcoes.textoVazio(codigo)) {
            try {
                FormaPagamentoVO forma = (FormaPagamentoVO) serviceFormaPagamento.getVO(textFilial.getText(), codigo);
                if (forma != null) {
                    textCodigoForma.setText(String.valueOf(forma.getCodigo()));
                    labelDescForma.setText(forma.getDescricao());
                } else {
                    labelDescForma.setText("Não cadastrado");
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "NotaFiscalSaida:615");
            }
        } else {
            textCodigoForma.setText("");
            labelDescForma.setText("");
        }
    }

    private String getTipoCadastroSelecionado() {
        return ((TipoCadastro) comboTipoCadastro.getSelectedItem()).tipo;
    }

    private void pesquisaSerie() {
        if (Funcoes.textoVazio(textFilial.getText())) {
            Funcoes.mensagem(this, "Filial não informada.", 2);
            ScreenUtil.requisitarFoco(textFilial);

            return;
        }

        try {
            // The fields are cleared before the search, so a cancelled or rejected search leaves
            // them empty.
            textCodigoSerie.setText("");
            labelDescSerie.setText("");

            // This local shadows the static field serie. The NFS-e check below receives the search
            // result, which is null when the search is cancelled.
            SeriesVO serie = (SeriesVO) serviceSerie.pesquisaVO(getTopLevelAncestor(), new SeriesVO(), "Pesquisando séries", true, textFilial.getText());
            if (serie != null) {
                // A series linked to NFS-e that does not print notes is refused. Returning here
                // skips the NFS-e state update below.
                if (serie.isRelacionarNfse() && !serie.isImprimirNota()) {
                    Funcoes.mensagem(this, "Série não gera nota fiscal eletrônica.", 2);
                    ScreenUtil.requisitarFoco(textCodigoSerie);
                    return;
                }

                textCodigoSerie.setText(serie.getCodigo());
                labelDescSerie.setText(serie.getDescricao());
            } else {
                labelDescSerie.setText("Não cadastrado");
            }
            ScreenUtil.requisitarFoco(textCodigoSerie);
            isNotaFiscalEletronicaAtivada(serie);
            controlaCamposNfse();
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "NotaFiscalSaida:620");
        }
    }

    private void buscaFilial() {
        //modo pesquisa
        isPesquisandoFilial = true;

        Hashtable table = Pesquisas.filial(getTopLevelAncestor(), false);
        if (table != null) {
            textFilial.setText(table.get("fil_codigo").toString());
            isPesquisandoFilial = false;
        }
    }

    private void getDescricaoFilial(String filial) {
        if (Funcoes.textoVazio(filial)) {
            return;
        }

        try {
            // Leading zeros are stripped and written back before the lookup, so "0003" becomes
            // "3". An empty description leaves the previous label unchanged.
            filial = StringUtil.removeZerosEsquerda(filial);

            textFilial.setText(filial);
            String descricao = DBUtil.getDescricao("fil_codigo", "fil_descricao", filial, "filiais_postocoleta", true);

            if (!Funcoes.textoVazio(descricao)) {
                labelValorFilial.setText(descricao);
            }
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível buscar dados da filial.\n" + e.getMessage(), e.getStackTrace());
        }

    }

    private void pesquisaServico() {
        try {
            textCodigoServico.setText("");
            labelDescServico.setText("");

            // The search list is filtered to services matching the screen type, using the same
            // rule as tipoServicoValido.
            String tipoServico = tipoTela == 2
                    ? TipoServico.PESSOA_FISICA.getCodigo()
                    : TipoServico.PESSOA_JURIDICA.getCodigo();

            servico = (ServicoVO) serviceServico.pesquisaVO(getTopLevelAncestor(), new ServicoVO(), "Pesquisando serviços", true, textFilial.getText(), tipoServico);

            if (servico != null) {
                textCodigoServico.setText(String.valueOf(servico.getCodigo()));
                labelDescServico.setText(servico.getDescricao());
                servicosAlterados();

                verificaButtonServicoClickado = false;
            } else {
                labelDescServico.setText("Não cadastrado");
            }
            ScreenUtil.requisitarFoco(textCodigoServico);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "NotaFiscalSaida:639");

        }
    }

    private void pesquisaFormaPagto() {
        try {
            textCodigoForma.setText("");
            labelDescForma.setText("");

            FormaPagamentoVO forma = (FormaPagamentoVO) serviceFormaPagamento.pesquisaVO(getTopLevelAncestor(), new FormaPagamentoVO(), "Pesquisando formas de pagamento", true, textFilial.getText());
            if (forma != null) {
                textCodigoForma.setText(String.valueOf(forma.getCodigo()));
                labelDescForma.setText(forma.getDescricao());
            } else {
                labelDescForma.setText("Não cadastrado");
            }

            ScreenUtil.requisitarFoco(textCodigoForma);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "NotaFiscalSaida:659");
        }
    }

    private void pesquisaCadastro() {
        try {
            textCodigoCadastro.setText("");
            labelCadastro.setText("");

            // With no type selected, the fields stay cleared and no search opens.
            if (comboTipoCadastro.getSelectedIndex() < 0) {
                return;
            }

            String tipo = getTipoCadastroSelecionado();
            if (tipo.equalsIgnoreCase("O")) {
                ConvenioVO convenio = (ConvenioVO) serviceConvenio.pesquisaVO(getTopLevelAncestor(), new ConvenioVO(), "Pesquisando Convênios", textFilial.getText(), true);
                if (convenio != null) {
                    textCodigoCadastro.setText(Integer.toString(convenio.getCodigo().intValue()));
                    labelCadastro.setText(convenio.getFantasia());
                }
            } else if (tipo.equalsIgnoreCase("P")) {
                PacienteVO paciente = (PacienteVO) servicePaciente.pesquisaVO(getTopLevelAncestor(), new PacienteVO(), "Pesquisando Pacientes", true, textFilial.getText());
                if (paciente != null) {
                    textCodigoCadastro.setText(Integer.toString(paciente.getCodigo().intValue()));
                    labelCadastro.setText(paciente.getNome());
                }
            } else {
                String titulo = "";

                // The default of 4 applies to every type not matched below, including "E" from the
                // combo, which gets the representatives title.
                int tipoTelaModulo = 4;
                if (tipo.equalsIgnoreCase("C")) {
                    titulo = "Pesquisando Coletadores";
                    tipoTelaModulo = 3;
                } else if (tipo.equalsIgnoreCase("F")) {
                    titulo = "Pesquisando Fornecedores";
                    tipoTelaModulo = 1;
                } else if (tipo.equalsIgnoreCase("U")) {
                    titulo = "Pesquisando Funcionários";
                    tipoTelaModulo = 2;
                } else {
                    titulo = "Pesquisando Representantes";
                }

                EntidadeVO entidade = (EntidadeVO) serviceEntidade.pesquisaVO(getTopLevelAncestor(), new EntidadeVO(), titulo, tipoTelaModulo, tipo, true, textFilial.getText());
                if (entidade != null) {

                    // An entity whose type differs from the selected one is not accepted, and the
                    // code field stays empty.
                    if (!entidade.getTipo().equalsIgnoreCase(tipo)) {
                        labelCadastro.setText("Não cadastrado");
                    } else {
                        textCodigoCadastro.setText(Integer.toString(entidade.getCodigo().intValue()));
                        labelCadastro.setText(entidade.getFantasia());
                    }
                }
            }
            ScreenUtil.requisitarFoco(textCodigoCadastro);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "NotaFiscalSaida:739");
        }
    }

    private void editarNumeroTitulo(int linha) {
        if (linha > -1 && linha < modeloParcela.getRowCount()) {
            // Column 4 holds the ReceberPagarBean itself, stored past the four visible headers by
            // adicionarParcelasGrid.
            ReceberPagarBean b = (ReceberPagarBean) modeloParcela.getValueAt(linha, 4);
            AlteraNumeroTitulo janela = new AlteraNumeroTitulo((Frame) getTopLevelAncestor(), b);
            janela.setVisible(true);

            if (janela.isOk()) {
                modeloParcela.setValueAt(janela.getTitulo(), linha, 4);
            }
        }
    }

    private void editarParcelas(int linha) {
        if (linha > -1 && linha < modeloParcela.getRowCount()) {
            ReceberPagarBean b = (ReceberPagarBean) modeloParcela.getValueAt(linha, 4);

            textParcela.setText(String.valueOf(b.getParcela()));
            textDataParcela.setText(Funcoes.formataData(b.getDataVencimento()));
            textValorParcela.setText(Funcoes.formataDecimal(b.getValorTotal().doubleValue()));
            // The parcel number is locked so that editing changes only the date and value of an
            // existing parcel.
            textParcela.setEnabled(false);

            ScreenUtil.requisitarFoco(textDataParcela);
        }
    }

    private void servicosAlterados() {
        servicosAlterados(false);
    }

    /**
     * When isAtualizaSubTotal is true, atualizaImpostos is skipped and only the subtotal, tax
     * recalculation and grid are refreshed. The subtotal is set before the tax values are read and
     * recalculated.
     */
    private void servicosAlterados(boolean isAtualizaSubTotal) {
        try {
            NotaFiscalBean b = getBeanPreenchido();

            serviceNota.servicosAlterados(b);

            setSubTotal(b.getSubTotal());
            serviceNota.pegaValorImpostos(b, true);

            serviceNota.calculaImpostosAlterados(b);

            if (!isAtualizaSubTotal) {
                atualizaImpostos(b);
            }

            adicionarParcelasGrid(b);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "NotaFiscalSaida: 1144");
        }
    }

    private void adicionarParcelasGrid(NotaFiscalBean bean) {
        modeloParcela.clear();
        adicionarParcelasGrid(new ArrayList<ReceberPagarBean>(bean.getParcelas()));
    }

    private void adicionarParcelasGrid(ArrayList<ReceberPagarBean> parcelas) {
        modeloParcela.clear();

        for (ReceberPagarBean r : parcelas) {
            // Gross shows getValor, net shows getValorTotal, and the bean goes in the hidden fifth
            // column.
            modeloParcela.addLine(new Object[]{
                    String.valueOf(r.getParcela()),
                    Funcoes.formataData(r.getDataVencimento()),
                    Funcoes.formataDecimal(r.getValor().doubleValue()),
                    Funcoes.formataDecimal(r.getValorTotal().doubleValue()),
                    r});
        }
        // Re-sorts by the parcel column after every refill.
        modeloParcela.ordenarColuna(0, 1);
    }

}
