package evtevex.laboratorio.financeiro.lancamentos;

import evtevex.comum.Pesquisas;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.lancamentos.componente.BuscaBeanPreenchido;
import evtevex.laboratorio.financeiro.lancamentos.componente.PanelPlanoContaCentroCusto;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.dao.financeiro.ReceberPagarDao;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.util.Funcoes;
import evtevex.util.TAvisoLabel;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Hashtable;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Form for a receber/pagar title: clears its fields, looks titles up by code, and fills the fields
 * from a loaded ReceberPagarBean.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class ReceberPagar extends FrmCadPadraoBeanLancamento implements BuscaBeanPreenchido {
    private JLabel lblVlrValorTotal = new JLabel("");
    private TAvisoLabel lblVlrSituacao = new TAvisoLabel();
    private TTextField textIrrf = new TTextField(10, 2, 2);
    private TTextField textIss = new TTextField(10, 2, 2);
    private TTextField textPis = new TTextField(10, 2, 2);
    private TTextField textCsll = new TTextField(10, 2, 2);
    private TTextField textCofins = new TTextField(10, 2, 2);
    private TTextField textInss = new TTextField(10, 2, 2);
    private TTextField textIpi = new TTextField(10, 2, 4);
    private TTextField textIcms = new TTextField(10, 2, 4);
    private TTextField textCodigo = new TTextField(10, 1);
    private TTextField textPercIrrf = new TTextField(8, 2, 4);
    private TTextField textPercIss = new TTextField(8, 2, 4);
    private TTextField textPercCsll = new TTextField(8, 2, 4);
    private TTextField textPercCofins = new TTextField(8, 2, 4);
    private TTextField textPercInss = new TTextField(8, 2, 4);
    private TTextField textPercIpi = new TTextField(8, 2, 4);
    private TTextField textPercIcms = new TTextField(8, 2, 4);
    private TTextField textPercPis = new TTextField(8, 2, 4);
    private TTextField textPercIssRetido = new TTextField(8, 2, 4);
    private TTextField textFrete = new TTextField(10, 2, 2);
    private TTextField textIssRetido = new TTextField(10, 2, 2);
    private JLabel lblVlrDataHora = new JLabel();
    private TTextField textDataVencimento = new TTextField(10, 4);
    private TTextField textDataCompetencia = new TTextField(10, 4);
    private TTextField textValor = new TTextField(10, 2, 2);
    private TTextField textMulta = new TTextField(10, 2, 2);
    private TTextField textJuro = new TTextField(10, 2, 2);
    private JComboBox cbxTipoJuro = new JComboBox(new String[]{Tipos.tipoJuros("D"), Tipos.tipoJuros("M"), Tipos.tipoJuros("A")});
    private TTextField textDesconto = new TTextField(10, 2, 2);
    private JComboBox cbxTipoDocumento = new JComboBox(new String[]{Tipos.tipoDocumento("B"), Tipos.tipoDocumento("D"),
            Tipos.tipoDocumento("C"), Tipos.tipoDocumento("A")});
    private JComboBox cbxTipo = new JComboBox(new String[]{Tipos.tipoReceberPagar("P"), Tipos.tipoReceberPagar("R")});
    private TTextField textNumeroDocumento = new TTextField(40, 3);
    private TTextField textTaxa = new TTextField(10, 2, 2);
    private TTextField textAcrescimo = new TTextField(10, 2, 2);
    private TTextField textParcela = new TTextField(3, 1);
    private TTextField textCodigoDocumento = new TTextField(40, 3);
    private TTextField textDataDocumento = new TTextField(10, 4);
    private TTextField textDataProcessamento = new TTextField(10, 4);
    private JTextArea textObservacao = new JTextArea();
    private TTextField textCodigoSerie = new TTextField(5, 3);
    private TTextField textDescricaoSerie = new TTextField();
    private JComboBox cbxTipoCadastro = new JComboBox(new String[]{Tipos.tipoCadastro("U"), Tipos.tipoCadastro("F"),
            Tipos.tipoCadastro("C"), Tipos.tipoCadastro("R"), Tipos.tipoCadastro("P"), Tipos.tipoCadastro("O")});
    private TTextField textCodigoCadastro = new TTextField(12, 1);
    private TTextField textDescricaoCadastro = new TTextField();
    private JLabel lblCancelamento = new JLabel("");
    private JPanel panelCancelado = new JPanel(new BorderLayout());
    private JPanel panelDadosCancelado = new JPanel(new BorderLayout());
    private PanelPlanoContaCentroCusto panelPlanoContaCentroCusto = new PanelPlanoContaCentroCusto(this,
            PanelPlanoContaCentroCusto.TIPO_RECEBER_PAGAR, ACESSO_ALTERAR_PLANOCONTAS, ACESSO_ALTERAR_CENTROSCUSTO,
            Variaveis.filialPadrao);
    // Last bean passed to preencherCampos; null after a clear.
    private ReceberPagarBean beanAux = null;
    private String situacao;
    private ArrayList<DadosParcelas> arrayDadosParcelas = null;
    private String origem = null;
    private NotaFiscalVO notaFiscal = null;
    // Keeps four fixed decimals with thousands grouping, e.g. 0 gives "0.0000"; used for ICMS and
    // IPI values and percentages.
    private static String mascaraDecimalExibindoQuatroDigitos = "###,##0.0000";

    @Override
    protected void limparCampos() {
        textCodigo.setText("");
        // Index 0 selects the "P" entry, the first in the combo.
        cbxTipo.setSelectedIndex(0);
        lblVlrDataHora.setText("");
        textValor.setText("");
        textObservacao.setText("");
        // The document-type combo is enabled only in statuses 2 and 3.
        cbxTipoDocumento.setEnabled((getStatus() == 3 || getStatus() == 2));
        textDataVencimento.setText("");
        textDataCompetencia.setText("");
        textMulta.setText("");
        textJuro.setText("");
        textDesconto.setText("");
        textCodigoSerie.setText("");
        textDescricaoSerie.setText("");
        textCodigoCadastro.setText("");
        textDescricaoCadastro.setText("");
        textDataDocumento.setText("");
        textDataProcessamento.setText("");
        textNumeroDocumento.setText("");
        textCodigoDocumento.setText("");
        textParcela.setText("");
        textTaxa.setText("1");
        textAcrescimo.setText("");
        textFrete.setText("");
        textObservacao.setText("");
        // Index 0 selects the "D" entry.
        cbxTipoJuro.setSelectedIndex(0);
        panelPlanoContaCentroCusto.limparCampos();
        // Removing the cancellation details changes the layout, so the central panel is
        // revalidated and repainted to show the change.
        panelCancelado.removeAll();
        painelCentral.revalidate();
        painelCentral.repaint();
        // The list may not exist yet; when it does, it is emptied in place rather than replaced.
        if (arrayDadosParcelas != null) {
            arrayDadosParcelas.clear();
        }
        // These later assignments overwrite the blanks set above, so after clearing the amount and
        // tax fields show formatted zeros, and the taxa field ends at zero rather than the 1 set
        // earlier.
        textJuro.setText(Funcoes.formataDecimal(0));
        textDesconto.setText(Funcoes.formataDecimal(0));
        textAcrescimo.setText(Funcoes.formataDecimal(0));
        textMulta.setText(Funcoes.formataDecimal(0));
        textTaxa.setText(Funcoes.formataDecimal(0));
        textFrete.setText(Funcoes.formataDecimal(0));
        textIrrf.setText(Funcoes.formataDecimal(0));
        textIss.setText(Funcoes.formataDecimal(0));
        textPis.setText(Funcoes.formataDecimal(0));
        textCsll.setText(Funcoes.formataDecimal(0));
        textCofins.setText(Funcoes.formataDecimal(0));
        textInss.setText(Funcoes.formataDecimal(0));
        textIcms.setText(Funcoes.formataDecimal(mascaraDecimalExibindoQuatroDigitos, 0));
        textIpi.setText(Funcoes.formataDecimal(mascaraDecimalExibindoQuatroDigitos, 0));
        textIssRetido.setText(Funcoes.formataDecimal(0));
        // "0.00##" shows two to four decimals, e.g. 5 gives "5.00" and 2.125 gives "2.125"; ICMS
        // and IPI use the fixed four-decimal mask instead.
        textPercIrrf.setText(Funcoes.formataDecimal("0.00##", 0));
        textPercIss.setText(Funcoes.formataDecimal("0.00##", 0));
        textPercPis.setText(Funcoes.formataDecimal("0.00##", 0));
        textPercCsll.setText(Funcoes.formataDecimal("0.00##", 0));
        textPercCofins.setText(Funcoes.formataDecimal("0.00##", 0));
        textPercInss.setText(Funcoes.formataDecimal("0.00##", 0));
        textPercIpi.setText(Funcoes.formataDecimal(mascaraDecimalExibindoQuatroDigitos, 0));
        textPercIcms.setText(Funcoes.formataDecimal(mascaraDecimalExibindoQuatroDigitos, 0));
        textPercIssRetido.setText(Funcoes.formataDecimal("0.00##", 0));
        textValor.setText(Funcoes.formataDecimal(0));
        lblVlrValorTotal.setText(Funcoes.formataDecimal(0));
        lblVlrSituacao.setText("");
        // These hold state from the last loaded title and are reset so none of it survives a
        // clear.
        origem = null;
        notaFiscal = null;
        beanAux = null;
        lblVlrSituacao.setAviso(null);
    }

    @Override
    protected AbstractThreadBean pesquisar() {
        try {
            Hashtable hash = Pesquisas.titulo(Laboratorio.getInstancia(), false);
            if (hash == null) {
                return null;
            }
            ReceberPagarBean titulo = (ReceberPagarBean) new ReceberPagarDao().getBean(Variaveis.filialPadrao, hash.get("rpg_codigo").toString());
            if (titulo == null) {
                return null;
            }
            return titulo;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ReceberPagar: 834");
            return null;
        }
    }

    // Same lookup as pesquisar, but offering only open titles in the search.
    protected AbstractThreadBean pesquisarTitulosAbertos() {
        try {
            Hashtable hash = Pesquisas.titulosAbertos(Laboratorio.getInstancia(), false);
            if (hash == null) {
                return null;
            }
            ReceberPagarBean titulo = (ReceberPagarBean) new ReceberPagarDao().getBean(Variaveis.filialPadrao, hash.get("rpg_codigo").toString());
            if (titulo == null) {
                return null;
            }
            return titulo;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ReceberPagar: 834");
            return null;
        }
    }

    @Override
    protected void preencherCampos(AbstractThreadBean bean) {
        // The bean must carry a user, a tipo, a tipo de documento and a tipo de cadastro, since
        // these are dereferenced below without a null check.
        beanAux = (ReceberPagarBean) bean;
        situacao = beanAux.getSituacao();
        // seta o label situação
        if (situacao != null) {
            lblVlrSituacao.setText(Tipos.tipoSituacaoReceberPagar(situacao));
        }
        if (beanAux.getCodigo() != null) {
            textCodigo.setText(Integer.toString(beanAux.getCodigo().intValue()));
        }
        StringBuilder txt = new StringBuilder();
        txt.append(beanAux.getUsuario().getCodigo());
        txt.append(" em ");
        txt.append(Funcoes.formataData("dd/MM/yyyy HH:mm", beanAux.getDataHora()));
        lblVlrDataHora.setText(txt.toString());
        // Any tipo other than "P" (ignoring case) is shown as "R".
        if (beanAux.getTipo().equalsIgnoreCase("P")) {
            cbxTipo.setSelectedItem(Tipos.tipoReceberPagar("P"));
        } else {
            cbxTipo.setSelectedItem(Tipos.tipoReceberPagar("R"));
        }
        // An unrecognised tipo de documento leaves the combo on whatever it showed before.
        if (beanAux.getTipoDocumento().equalsIgnoreCase("B")) {
            cbxTipoDocumento.setSelectedItem(Tipos.tipoDocumento("B"));
        } else if (beanAux.getTipoDocumento().equalsIgnoreCase("D")) {
            cbxTipoDocumento.setSelectedItem(Tipos.tipoDocumento("D"));
        } else if (beanAux.getTipoDocumento().equalsIgnoreCase("C")) {
            cbxTipoDocumento.setSelectedItem(Tipos.tipoDocumento("C"));
        } else if (beanAux.getTipoDocumento().equalsIgnoreCase("A")) {
            cbxTipoDocumento.setSelectedItem(Tipos.tipoDocumento("A"));
        }
        textDataVencimento.setText(Funcoes.formataData("dd/MM/yyyy", beanAux.getDataVencimento()));
        textDataCompetencia.setText(Funcoes.formataData("dd/MM/yyyy", beanAux.getDataCompetencia()));
        // A missing valor, multa, juro, desconto or frete shows as "0.00", while a missing taxa or
        // acréscimo below is left empty.
        textValor.setText(beanAux.getValor() == null ? "0.00" : Funcoes.formataDecimal("0.00", beanAux.getValor().doubleValue()));
        textMulta.setText(beanAux.getPercentualMulta() == null ? "0.00" : Funcoes.formataDecimal("0.00", beanAux.getPercentualMulta().doubleValue()));
        textJuro.setText(beanAux.getPercentualJuro() == null ? "0.00" : Funcoes.formataDecimal("0.00", beanAux.getPercentualJuro().doubleValue()));
        textDesconto.setText(beanAux.getPercentualDesconto() == null ? "0.00" : Funcoes.formataDecimal("0.00", beanAux.getPercentualDesconto().doubleValue()));
        textFrete.setText(beanAux.getValorFrete() == null ? "0.00" : Funcoes.formataDecimal("0.00", beanAux.getValorFrete().doubleValue()));
        textNumeroDocumento.setText(beanAux.getNumeroDocumento());
        textTaxa.setText(beanAux.getTaxa() == null ? "" : Funcoes.formataDecimal("0.00", beanAux.getTaxa().doubleValue()));
        textAcrescimo.setText(beanAux.getPercentualAcrescimo() == null ? "" : Funcoes.formataDecimal("0.00", beanAux.getPercentualAcrescimo().doubleValue()));
        // With no parcela stored, the field shows 1.
        textParcela.setText(beanAux.getParcela() != null ? Integer.toString(beanAux.getParcela().intValue()) : "1");
        textCodigoDocumento.setText(beanAux.getCodigoDocumento());
        textDataDocumento.setText(Funcoes.formataData("dd/MM/yyyy", beanAux.getDataDocumento()));
        textDataProcessamento.setText(Funcoes.formataData("dd/MM/yyyy", beanAux.getDataProcessamento()));
        textObservacao.setText(beanAux.getObservacao());
        lblVlrValorTotal.setText(beanAux.getValorTotal() == null ? "" : Funcoes.formataDecimal("0.00", beanAux.getValorTotal().doubleValue()));
        // Each tax value is formatted with its own field's mask, so the shown decimals match what
        // that field accepts.
        textIrrf.setText(beanAux.getIrrfValor() == null ? "" : Funcoes.formataDecimal(textIrrf.getMaskDecimal(), beanAux.getIrrfValor().doubleValue()));
        textIss.setText(beanAux.getIssValor() == null ? "" : Funcoes.formataDecimal(textIss.getMaskDecimal(), beanAux.getIssValor().doubleValue()));
        textPis.setText(beanAux.getPisValor() == null ? "" : Funcoes.formataDecimal(textPis.getMaskDecimal(), beanAux.getPisValor().doubleValue()));
        textCsll.setText(beanAux.getCsllValor() == null ? "" : Funcoes.formataDecimal(textCsll.getMaskDecimal(), beanAux.getCsllValor().doubleValue()));
        textCofins.setText(beanAux.getCofinsValor() == null ? "" : Funcoes.formataDecimal(textCofins.getMaskDecimal(), beanAux.getCofinsValor().doubleValue()));
        textInss.setText(beanAux.getInssValor() == null ? "" : Funcoes.formataDecimal(textInss.getMaskDecimal(), beanAux.getInssValor().doubleValue()));
        textIcms.setText(beanAux.getValorIcms() == null ? "" : Funcoes.formataDecimal(textIcms.getMaskDecimal(), beanAux.getValorIcms().doubleValue()));
        textIpi.setText(beanAux.getValorIpi() == null ? "" : Funcoes.formataDecimal(textIpi.getMaskDecimal(), beanAux.getValorIpi().doubleValue()));
        textIssRetido.setText(beanAux.getIssRetidoValor() == null ? "" : Funcoes.formataDecimal(textIssRetido.getMaskDecimal(), beanAux.getIssRetidoValor().doubleValue()));
        textPercIrrf.setText(beanAux.getIrrfPercentual() == null ? "" : Funcoes.formataDecimal("0.00##", beanAux.getIrrfPercentual().doubleValue()));
        textPercIss.setText(beanAux.getIssPercentual() == null ? "" : Funcoes.formataDecimal("0.00##", beanAux.getIssPercentual().doubleValue()));
        textPercPis.setText(beanAux.getPisPercentual() == null ? "" : Funcoes.formataDecimal("0.00##", beanAux.getPisPercentual().doubleValue()));
        textPercCsll.setText(beanAux.getCsllPercentual() == null ? "" : Funcoes.formataDecimal("0.00##", beanAux.getCsllPercentual().doubleValue()));
        textPercCofins.setText(beanAux.getCofinsPercentual() == null ? "" : Funcoes.formataDecimal("0.00##", beanAux.getCofinsPercentual().doubleValue()));
        textPercInss.setText(beanAux.getInssPercentual() == null ? "" : Funcoes.formataDecimal("0.00##", beanAux.getInssPercentual().doubleValue()));
        textPercIcms.setText(beanAux.getPercentualIcms() == null ? "" : Funcoes.formataDecimal(mascaraDecimalExibindoQuatroDigitos, beanAux.getPercentualIcms().doubleValue()));
        textPercIpi.setText(beanAux.getPercentualIpi() == null ? "" : Funcoes.formataDecimal(mascaraDecimalExibindoQuatroDigitos, beanAux.getPercentualIpi().doubleValue()));
        textPercIssRetido.setText(beanAux.getIssRetidoPercentual() == null ? "" : Funcoes.formataDecimal("0.00##", beanAux.getIssRetidoPercentual().doubleValue()));
        // Without a série, both série fields keep their previous text.
        if (beanAux.getSerie() != null) {
            textCodigoSerie.setText(beanAux.getSerie().getCodigo());
            textDescricaoSerie.setText(beanAux.getSerie().getDescricao());
        }
        String tipo = beanAux.getTipoCadastro();
        cbxTipoCadastro.setSelectedItem(Tipos.tipoCadastro(tipo));
        // "P" reads from the patient, "O" from the convênio, and any other tipo de cadastro from
        // the entity; the chosen record's code must be non-null.
        if (tipo.equalsIgnoreCase("P")) {
            PacienteVO paciente = beanAux.getPaciente();
            if (paciente != null) {
                textCodigoCadastro.setText(Integer.toString(paciente.getCodigo().intValue()));
                textDescricaoCadastro.setText(paciente.getNome());
            }
        } else if (tipo.equalsIgnoreCase("O")) {
            ConvenioVO convenio = beanAux.getConvenio();
            if (convenio != null) {
                textCodigoCadastro.setText(Integer.toString(convenio.getCodigo().intValue()));
                textDescricaoCadastro.setText(convenio.getFantasia());
            }
        } else {
            EntidadeVO entidade = beanAux.getEntidade();
            if (entidade != null) {
                textCodigoCadastro.setText(Integer.toString(entidade.getCodigo().intValue()));
                textDescricaoCadastro.setText(entidade.getFantasia());
            }
        }
        // The panel is emptied on every fill, so the cancellation details appear only while the
        // loaded title has situação "C".
        panelCancelado.removeAll();
        if (beanAux.getSituacao() != null && beanAux.getSituacao().equalsIgnoreCase("C")) {
            StringBuilder html = new StringBuilder();
            html.append("<html>");
            html.append("Usuário:").append(beanAux.getUsuarioCancelado() == null ? "" : beanAux.getUsuarioCancelado().getCodigo()).append("<br>");
            html.append("Data:").append(beanAux.getDataCancelado() == null ? "" : Funcoes.formataData("dd/MM/yyyy", beanAux.getDataCancelado())).append("<br>");
            html.append("<html/>");
            lblCancelamento.setText(html.toString());
            panelCancelado.add(panelDadosCancelado, BorderLayout.CENTER);
        }
        // Only a tipo of exactly "R" posts to the credit side ("C"); every other value posts to
        // the debit side ("D").
        if (beanAux.getTipo().equals("R")) {
            panelPlanoContaCentroCusto.setTipoDebitoCredito("C");
        } else {
            panelPlanoContaCentroCusto.setTipoDebitoCredito("D");
        }
        // The debit/credit side is set before the panel receives the bean and its planos de contas
        // and is refreshed.
        panelPlanoContaCentroCusto.setBean(beanAux);
        panelPlanoContaCentroCusto.setPlanoContas(beanAux.getPlanosContas());
        panelPlanoContaCentroCusto.atualizar(beanAux);
        origem = beanAux.getOrigem();
        notaFiscal = beanAux.getNotaFiscal();
        // The cancellation panel's contents may have changed, so the layout is refreshed.
        painelCentral.revalidate();
        painelCentral.repaint();
    }

}
