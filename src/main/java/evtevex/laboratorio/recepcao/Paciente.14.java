package evtevex.laboratorio.recepcao;

import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.comum.padroes.UtilizaDadosPesquisaCadastro;
import evtevex.laboratorio.cadastro.DadosLayoutApoio;
import evtevex.laboratorio.cadastro.DadosMudancaLayout;
import evtevex.laboratorio.exportacao.thread.ExportaWeb;
import evtevex.laboratorio.recepcao.util.RacaCorPaciente;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.LabelFotoCaptura;
import evtevex.util.StringUtil;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;
import evtevex.util.TTextFieldCPF;
import evtevex.util.TTextFieldTelefone;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;
import java.awt.event.ActionListener;
import java.sql.Statement;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextArea;

import org.apache.commons.codec.binary.Base64;

public class Paciente extends FrmCadPadrao implements ActionListener, DestinoAlterado, UtilizaDadosPesquisaCadastro {
    private ImageIcon fotoPaciente;
    JComboBox comboPessoa = ComponenteFactory.novoJComboBox(new String[]{Tipos.tipoPessoa("F"), Tipos.tipoPessoa("J")}, this, null);
    LabelFotoCaptura labelFoto = new LabelFotoCaptura(this);
    TTextField txtCodigo = new TTextField(12, 1);
    TTextField txtNome = new TTextField(80);
    TTextField txtNomeSocial = new TTextField(80);
    JComboBox comboSexo = new JComboBox();
    TTextField txtDataNasc = new TTextField(10, 4);
    JComboBox comboGenero = new JComboBox();
    TTextField txtIdade = new TTextField(3, 1);
    JComboBox comboIdade = new JComboBox(new String[]{"Ano(s)", "Mes(es)", "Dia(s)"});
    TTextField txtPeso = new TTextField(8, 2);
    TTextField txtAltura = new TTextField(3, 2);
    JComboBox<RacaCorPaciente> comboCor = new JComboBox<>(RacaCorPaciente.values());
    JComboBox comboSangue = new JComboBox(new String[]{"", "A", "B", "O", "AB"});
    JComboBox comboRH = new JComboBox(new String[]{"", "+", "-"});
    JComboBox comboDU = new JComboBox(new String[]{"", "+", "-", "Fraco", "Parcial"});
    JTextArea txtObservacao = new JTextArea(new TTextAreaDocument(500));
    JTextArea txtObsColeta = new JTextArea(new TTextAreaDocument(1000));
    JTextArea txtClinico = new JTextArea(new TTextAreaDocument(500));
    JComboBox comboCivil = new JComboBox(new String[]{"Solteiro", "União estável", "Casado", "Viúvo", "Divorciado", "Outro", "Não informado"});
    TTextField txtNrFilhos = new TTextField(3, 1);
    TTextField txtPassaporte = new TTextField(15, 3);
    JCheckBox checkVIP = new JCheckBox("VIP");
    TTextField txtDUM = new TTextField(10, 4);
    JComboBox comboFumante = new JComboBox(new String[]{"Sim", "Não", "Não informado"});
    JComboBox comboDiabetico = new JComboBox(new String[]{"Sim", "Não", "Não informado"});
    JComboBox comboIndicacao = new JComboBox();
    TTextField txtProfissao = new TTextField(50);
    TTextField txtEmail = new TTextField(150, 17);
    JCheckBox checkEmail = new JCheckBox("Não informado");
    JCheckBox checkIncapacitado = new JCheckBox("Incapacitado");
    TTextFieldCPF txtCPF = new TTextFieldCPF(14);
    TTextField txtRG = new TTextField(18, 5);
    TTextField txtPai = new TTextField(80);
    TTextField txtMae = new TTextField(80);
    TTextField txtResponsavel = new TTextField(80);
    TTextFieldCPF txtCPFResponsavel = new TTextFieldCPF(80);
    TTextField textPagador = new TTextField(80);
    TTextFieldCPF textCpfPagador = new TTextFieldCPF(14);
    JCheckBox checkMalaDireta = new JCheckBox("Enviar mala-direta");
    JCheckBox checkCarteira = new JCheckBox("Imprimir Carteira");
    JCheckBox checkRGNaoInformado = new JCheckBox("RG não informado");
    TTextField txtEndereco = new TTextField(80);
    TTextField txtNumero = new TTextField(15);
    TTextField txtComplemento = new TTextField(50);
    TTextField txtPontoReferencia = new TTextField(100);
    TTextField txtProcedencia = new TTextField(100);
    TTextField txtCodBairro = new TTextField(5);
    TTextField txtCEP = new TTextField(9, 9);
    TTextField txtCodCidade = new TTextField(5, 1);
    TTextField txtCodEmpresa = new TTextField(5, 1);
    TTextFieldTelefone txtFone = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
    TTextFieldTelefone txtFax = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
    TTextFieldTelefone txtCelular = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
    TTextFieldTelefone txtCelularWhatsApp = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
    TTextFieldTelefone txtComercial = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
    TTextField txtContato = new TTextField(50);
    TTextFieldTelefone txtFoneContato = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
    JComboBox comboTipoLogradouro = new JComboBox(Tipos.arrayTiposLogradouro);
    private boolean isCadastrarNovo = false;
    private String senhaWeb = "";

    @Override
    public void salvar() {
        Boolean isEdicao = false;

        if (isVerificadoCPF) {
            return;
        }

        if (!nomeAnterior.equalsIgnoreCase(txtNome.getText())
                && Variaveis.tipoFilialPadrao.equals("C")
                && !isCadastrarNovo) {
            if (buscaPacientePeloNome()) {
                return;
            }
        }

        if (validaCampos()) {
            atualizado = true;
            Statement statement = Conexao.getStatement();

            String codigo = "-1";
            if (statement != null) {
                try {
                    String foto64 = "";

                    Base64 base = new Base64();
                    if (this.fotoPaciente != null) {
                        foto64 = base.encodeAsString(ImagemUtils.imageToByte(this.fotoPaciente.getImage()));
                    } else if (this.labelFoto.getFotoPaciente() != null) {
                        foto64 = base.encodeAsString(ImagemUtils.imageToByte(this.labelFoto.getFotoPaciente().getImage()));
                    }

                    if (Funcoes.textoVazio(senhaWeb) && getStatus() == 2) {
                        senhaWeb = Funcoes.gerarSenhaWeb();
                    } else if (Funcoes.textoVazio(senhaWeb) && getStatus() == 3) {
                        if (Funcoes.mensagem(this, "A senha web não foi definida, deseja gerar uma senha automática?",
                                4) == 0) {
                            senhaWeb = Funcoes.gerarSenhaWeb();
                        }
                    }

                    codigo = txtCodigo.getText();

                    long codigoOrigemPaciente = getStatus() == 3 ? Long.parseLong(txtCodigo.getText()) : -1;
                    if (getStatus() == 2) {
                        codigoOrigemPaciente = Long.parseLong(DBUtil.getSequencia(statement, "paciente", getCodigoFilial()));
                        codigo = DBUtil.formatarValorParaIntegracao(getCodigoFilial(),
                                String.valueOf(codigoOrigemPaciente),
                                !ParametrosGerais.getTipoIntegracao().equals("N"),
                                7);
                    }

                    retornoParaPesquisa = codigo;

                    SalvaDados salvar = new SalvaDados("paciente", getStatus() == 2 ? 0 : 2);

                    salvar.setAdicionarAspasSimplesString(false);
                    salvar.adicionaCampo("fil_codigo", 2, false, true, getCodigoFilial());
                    salvar.adicionaCampo("pac_codigo", 2, false, true, codigo);

                    if (!Funcoes.textoVazio(txtNome) && !txtNome.getText().equalsIgnoreCase("Visualização não permitida")) {
                        salvar.adicionaCampo("pac_nome", 0, true, false, txtNome.getTextDBEscape());
                    }

                    if (!txtNomeSocial.getText().equalsIgnoreCase("Visualização não permitida")) {
                        salvar.adicionaCampo("pac_nomesocial", 0, true, false, txtNomeSocial.getTextDBEscape());
                    }

                    salvar.adicionaCampo("pac_sexo", 0, true, false, StringUtil.textoDBEscape(this.comboSexo.getSelectedItem().toString().substring(0, 1)));
                    salvar.adicionaCampo("pac_datanasc", 1, true, false, txtDataNasc.getText());
                    salvar.adicionaCampo("pac_vip", 4, true, false, this.checkVIP.isSelected());
                    salvar.adicionaCampo("pac_grpsangue", 0, true, false, StringUtil.textoDBEscape(this.comboSangue.getSelectedItem().toString()));
                    salvar.adicionaCampo("pac_fatorrh", 0, true, false, StringUtil.textoDBEscape(this.comboRH.getSelectedItem().toString()));
                    salvar.adicionaCampo("pac_fatordu", 0, true, false, StringUtil.textoDBEscape(this.comboDU.getSelectedItem().toString()));

                    RacaCorPaciente rc = (RacaCorPaciente) this.comboCor.getSelectedItem();
                    salvar.adicionaCampo("pac_cor", 0, true, false, StringUtil.textoDBEscape(rc.getCodigo()));

                    salvar.adicionaCampo("pac_observ", 0, true, false, StringUtil.textoDBEscape(txtObservacao.getText()));
                    salvar.adicionaCampo("pac_obscoleta", 0, true, false, StringUtil.textoDBEscape(txtObsColeta.getText()));
                    salvar.adicionaCampo("pac_senhaweb", 0, true, false, StringUtil.textoDBEscape(this.senhaWeb));
                    salvar.adicionaCampo("pac_dadoclinico", 0, true, false, StringUtil.textoDBEscape(txtClinico.getText()));
                    salvar.adicionaCampo("pac_peso", 2, true, false, txtPeso.getText());
                    salvar.adicionaCampo("pac_altura", 2, true, false, txtAltura.getText());

                    salvar.adicionaCampo("pac_matricconv", 0, true, false, txtMatricula.getTextDBEscape());
                    salvar.adicionaCampo("pac_nomeplano", 0, true, false, textNomePlanoConvenio.getTextDBEscape());
                    salvar.adicionaCampo("pac_validadecarteira", 1, true, false, textDataValidade.getText());
                    salvar.adicionaCampo("pac_titularconv", 0, true, false, txtTitular.getTextDBEscape());
                    salvar.adicionaCampo("pac_profissao", 0, true, false, txtProfissao.getTextDBEscape());
                    salvar.adicionaCampo("pac_fumante", 0, true, false, StringUtil.textoDBEscape(this.comboFumante.getSelectedItem().toString().equals(Tipos.tipoFumanteDiabetico("I")) ? "I" : (this.comboFumante.getSelectedItem().toString().equals(Tipos.tipoFumanteDiabetico("S")) ? "S" : "N")));
                    salvar.adicionaCampo("pac_diabetico", 0, true, false, StringUtil.textoDBEscape(this.comboDiabetico.getSelectedItem().toString().equals(Tipos.tipoFumanteDiabetico("I")) ? "I" : (this.comboDiabetico.getSelectedItem().toString().equals(Tipos.tipoFumanteDiabetico("S")) ? "S" : "N")));
                    salvar.adicionaCampo("pac_maladireta", 4, true, false, this.checkMalaDireta.isSelected());
                    salvar.adicionaCampo("pac_proibido", 4, true, false, this.checkBloqueado.isSelected());
                    salvar.adicionaCampo("pac_proibidoweb", 4, true, false, this.checkBloqueadoWeb.isSelected());
                    salvar.adicionaCampo("pac_digital", 0, true, false, Funcoes.textoVazio(this.labelFoto.getImpressaoDigital()) ? null : StringUtil.textoDBEscape(this.labelFoto.getImpressaoDigital()));
                    salvar.adicionaCampo("pac_bloquearsms", 4, true, false, this.checkNaoEnviarSms.isSelected());
                    salvar.adicionaCampo("pac_bloquearpushapp", 4, true, false, this.checkNaoEnviarPush.isSelected());
                    salvar.adicionaCampo("pac_bloquearwhatsapp", 4, true, false, this.checkNaoEnviarWhatsApp.isSelected());
                    salvar.adicionaCampo("pac_bloquearemail", 4, true, false, this.checkNaoEnviarEmail.isSelected());

                    ObjetoCombo objComboGenero = (ObjetoCombo) this.comboGenero.getSelectedItem();
                    salvar.adicionaCampo("pac_genero", 2, true, false, objComboGenero.getCodigo());

                    String cpf = "";
                    String rg = "";

                    if (comboPessoa.getSelectedItem().toString().equals(Tipos.tipoPessoa("F"))) {
                        if (Variaveis.tipoFilialPadrao.equals("A")) {
                            cpf = txtCNPJ.getText();
                            rg = txtIE.getText();
                        } else {
                            cpf = txtCPF.getText();
                            rg = txtRG.getText();
                        }
                    }

                    salvar.adicionaCampo("pac_cpf", 0, true, false, StringUtil.textoDBEscape(cpf));
                    salvar.adicionaCampo("pac_rg", 0, true, false, StringUtil.textoDBEscape(rg));
                    salvar.adicionaCampo("pac_rgnaoinformado", 4, true, false, this.checkRGNaoInformado.isSelected());
                    salvar.adicionaCampo("pac_pai", 0, true, false, txtPai.getTextDBEscape());
                    salvar.adicionaCampo("pac_mae", 0, true, false, txtMae.getTextDBEscape());
                    salvar.adicionaCampo("pac_responsavel", 0, true, false, txtResponsavel.getTextDBEscape());
                    salvar.adicionaCampo("pac_cpfresponsavel", 0, true, false, txtCPFResponsavel.getTextDBEscape());
                    salvar.adicionaCampo("pac_estcivil", 0, true, false, StringUtil.textoDBEscape((this.comboCivil.getSelectedItem().toString().equals(Tipos.tipoEstadoCivil("I")) ? "I" : this.comboCivil.getSelectedItem().toString().substring(0, 1))));
                    salvar.adicionaCampo("pac_numfilho", 2, true, false, txtNrFilhos.getText());
                    salvar.adicionaCampo("pac_passaporte", 0, true, false, StringUtil.textoDBEscape(txtPassaporte.getText()));
                    salvar.adicionaCampo("pac_dum", 1, true, false, txtDUM.getText());
                    salvar.adicionaCampo("pac_fax", 0, true, false, txtFax.getTextDBEscape());
                    salvar.adicionaCampo("pac_celular", 0, true, false, txtCelular.getTextDBEscape());

                    if (tipoPaciente.equalsIgnoreCase("C")) {
                        salvar.adicionaCampo("pac_whatsapp", 0, true, false, this.txtCelularWhatsApp.getTextDBEscape());
                    }

                    salvar.adicionaCampo("pac_fonecomercial", 0, true, false, txtComercial.getTextDBEscape());
                    salvar.adicionaCampo("pac_fone", 0, true, false, txtFone.getTextDBEscape());
                    salvar.adicionaCampo("pac_complemento", 0, true, false, txtComplemento.getTextDBEscape());

                    salvar.adicionaCampo("pac_tipologradouroendereco", 0, true, false,
                            StringUtil.textoDBEscape(Tipos.tipoLogradouro(this.comboTipoLogradouro.getSelectedItem().toString())));

                    salvar.adicionaCampo("pac_endereco", 0, true, false, txtEndereco.getTextDBEscape());
                    salvar.adicionaCampo("pac_numeroendereco", 0, true, false, txtNumero.getTextDBEscape());
                    salvar.adicionaCampo("pac_email", 0, true, false, txtEmail.getTextDBEscape());

                    salvar.adicionaCampo("pac_emailnaoinformado", 4, true, false, tipoPaciente == "A" ? false : this.checkEmail.isSelected());
                    salvar.adicionaCampo("pac_incapacitado", 4, true, false, this.checkIncapacitado.isSelected());

                    salvar.adicionaCampo("pac_anomes", 0, true, false, StringUtil.textoDBEscape(this.comboIdade.getSelectedItem().toString().substring(0, 1)));
                    salvar.adicionaCampo("pac_idade", 2, true, false, txtIdade.getText());
                    salvar.adicionaCampo("pac_foto", 0, true, false, StringUtil.textoDBEscape(foto64));
                    salvar.adicionaCampo("pac_cep", 0, true, false, txtCEP.getTextDBEscape());
                    salvar.adicionaCampo("pac_nomecontato", 0, true, false, txtContato.getTextDBEscape());
                    salvar.adicionaCampo("pac_fonecontato", 0, true, false, txtFoneContato.getTextDBEscape());
                    salvar.adicionaCampo("bai_codigo", 0, true, false, Funcoes.textoVazio(txtCodBairro.getText()) ? null : StringUtil.textoDBEscape(txtCodBairro.getText()));
                    salvar.adicionaCampo("cid_codigo", 2, true, false, txtCodCidade.getText());
                    salvar.adicionaCampo("con_codigo", 2, true, false, !Funcoes.isNumeric(txtCodConvenio.getText()) ? null : txtCodConvenio.getText());
                    salvar.adicionaCampo("med_conselho", 0, true, false, Funcoes.textoVazio(txtCodMedico.getText()) ? null : StringUtil.textoDBEscape(this.comboConselho.getSelectedItem().toString()));
                    salvar.adicionaCampo("med_crm", 0, true, false, Funcoes.textoVazio(txtCodMedico.getText()) ? null : txtCodMedico.getTextDBEscape());
                    salvar.adicionaCampo("med_uf", 0, true, false, Funcoes.textoVazio(txtCodMedico.getText()) ? null : StringUtil.textoDBEscape(this.comboMedico.getSelectedItem().toString()));
                    salvar.adicionaCampo("pac_nomepagador", 0, true, false, Funcoes.textoVazio(textPagador.getText()) ? null : StringUtil.textoDBEscape(textPagador.getText()));
                    salvar.adicionaCampo("pac_cpfpagador", 0, true, false, Funcoes.textoVazio(textCpfPagador.getText()) ? null : StringUtil.textoDBEscape(textCpfPagador.getText()));
                    salvar.adicionaCampo("pac_pontoreferencia", 0, true, false, txtPontoReferencia.getTextDBEscape());
                    salvar.adicionaCampo("pac_procedencia", 0, true, false, txtProcedencia.getTextDBEscape());
                    salvar.adicionaCampo("pac_cartaosus", 0, true, false, txtCartaoSus.getTextDBEscape());
                    salvar.adicionaCampo("pac_prontuario", 0, true, false, txtProntuario.getTextDBEscape());
                    salvar.adicionaCampo("nli_codigo", 2, true, false, getCodNacionalidade() == 0 ? 10 : getCodNacionalidade());

                    int codEtnia = rc.equals(RacaCorPaciente.INDIGENA) ? getCodEtnia() : 0;
                    salvar.adicionaCampo("ein_codigo", 2, true, false, codEtnia == 0 ? null : getCodEtnia());

                    if (getStatus() == 2) {
                        salvar.adicionaCampo("usr_codigo", 0, true, false, StringUtil.textoDBEscape(Variaveis.login));
                        salvar.adicionaCampo("pac_datahora", 5, true, false, 0);
                        salvar.adicionaCampo("fil_codorigem", 2, false, true, Variaveis.filialPadrao);
                    }

                    salvar.adicionaCampo("usr_codalteracao", 0, true, false, StringUtil.textoDBEscape(Variaveis.login));
                    salvar.adicionaCampo("pac_datahoraalteracao", 5, true, false, 0);

                    if (Variaveis.tipoFilialPadrao.equals("A")) {
                        salvar.adicionaCampo("pac_tipopessoa", 0, true, false, StringUtil.textoDBEscape(this.comboPessoa.getSelectedItem().toString().equals(Tipos.tipoPessoa("F")) ? "F" : "J"));
                    } else {
                        salvar.adicionaCampo("pac_tipopessoa", 0, true, false, StringUtil.textoDBEscape("F"));
                    }

                    if (tipoPaciente.equalsIgnoreCase("V")) {
                        salvar.adicionaCampo("epc_codigo", 2, true, false, Funcoes.textoVazio(txtCodEspecie.getText()) ? null : txtCodEspecie.getTextDB());
                        salvar.adicionaCampo("rac_codigo", 2, true, false, Funcoes.textoVazio(txtCodRaca.getText()) ? null : txtCodRaca.getTextDB());
                        salvar.adicionaCampo("pac_proprietario", 0, true, false, Funcoes.textoVazio(txtProprietario.getText()) ? null : txtProprietario.getTextDBEscape());
                        salvar.adicionaCampo("pac_pelagem", 0, true, false, Funcoes.textoVazio(this.txtPelagem.getText()) ? null : txtPelagem.getTextDBEscape());

                        salvar.adicionaCampo("pac_imprimircarteira", 4, true, false, this.checkCarteira.isSelected());

                    } else if (tipoPaciente.equalsIgnoreCase("A")) {
                        salvar.adicionaCampo("bai_codigocobranca", 0, true, false, Funcoes.textoVazio(txtCodBairroCob.getText()) ? null : txtCodBairroCob.getTextDBEscape());
                        salvar.adicionaCampo("cid_codigocobranca", 2, true, false, Funcoes.textoVazio(txtCodCidadeCob.getText()) ? null : txtCodCidadeCob.getText());
                        salvar.adicionaCampo("pac_fonecobranca", 0, true, false, Funcoes.textoVazio(txtFoneContatoCob.getText()) ? null : txtFoneContatoCob.getTextDBEscape());
                        salvar.adicionaCampo("pac_complementocobranca", 0, true, false, Funcoes.textoVazio(txtComplementoCob.getText()) ? null : txtComplementoCob.getTextDBEscape());
                        salvar.adicionaCampo("pac_enderecocobranca", 0, true, false, Funcoes.textoVazio(txtEnderecoCob.getText()) ? null : txtEnderecoCob.getTextDBEscape());
                        salvar.adicionaCampo("pac_tipologradouroendcobranca", 0, true, false,
                                StringUtil.textoDBEscape(Tipos.tipoLogradouro(this.comboTipoLogradouroCobranca.getSelectedItem().toString())));
                        salvar.adicionaCampo("pac_numeroenderecocobranca", 0, true, false, Funcoes.textoVazio(txtNumeroCob.getText()) ? null : txtNumeroCob.getTextDBEscape());
                        salvar.adicionaCampo("pac_cepcobranca", 0, true, false, Funcoes.textoVazio(txtCEPCob.getText()) ? null : txtCEPCob.getTextDBEscape());
                        salvar.adicionaCampo("pac_responsavelcobranca", 0, true, false, Funcoes.textoVazio(txtContatoCob.getText()) ? null : txtContatoCob.getTextDBEscape());

                        salvar.adicionaCampo("pac_razaosocial", 0, true, false, txtRazaoSocial.getTextDBEscape());
                        salvar.adicionaCampo("pac_ie", 0, true, false, txtIE.getTextDBEscape());

                        String cnpj = "";

                        if (comboPessoa.getSelectedItem().toString().equals(Tipos.tipoPessoa("J"))) {
                            cnpj = txtCNPJ.getText();
                        }

                        salvar.adicionaCampo("pac_cnpj", 0, true, false, StringUtil.textoDBEscape(cnpj));

                        salvar.adicionaCampo("pac_sif", 0, true, false, txtSIF.getTextDBEscape());

                        salvar.adicionaCampo("pac_labapoio", 4, true, false, checkApoiado.isSelected());
                        salvar.adicionaCampo("pac_conectalabapoio", 4, true, false, checkConexaoApoio.isSelected());
                        salvar.adicionaCampo("pac_apoiosemetiqueta", 4, true, false, checkApoioSemEtiqueta.isSelected());
                        salvar.adicionaCampo("pac_diasapoio", 2, true, false, (Funcoes.isNumeric(textDiasPrazo.getText())) ? textDiasPrazo.getText() : null);
                        salvar.adicionaCampo("pac_apoiomudamodelo", 0, true, false,
                                StringUtil.textoDBEscape(((DadosMudancaLayout) comboApoioAlterarModelo.getSelectedItem()).getCodigo()));

                        String codigoLayout = ((DadosLayoutApoio) comboApoioModelo.getSelectedItem()).getCodigo() > -1 ? String.valueOf(((DadosLayoutApoio) comboApoioModelo.getSelectedItem()).getCodigo()) : "null";
                        salvar.adicionaCampo("lay_codigoapoio", 2, true, false, codigoLayout);

                        salvar.adicionaCampo("cel_codigo", 2, true, false, (Funcoes.isNumeric(textCodigoCelula.getText())) ? textCodigoCelula.getText() : null);

                    } else if (tipoPaciente.equalsIgnoreCase("C")) {
                        salvar.adicionaCampo("pac_imprimircarteira", 4, true, false, this.checkCarteira.isSelected());

                        if (this.comboIndicacao.getSelectedItem() instanceof IndicacaoPaciente) {
                            salvar.adicionaCampo("ind_codigo", 2, true, false,
                                    ((IndicacaoPaciente) this.comboIndicacao.getSelectedItem()).getCodigo());
                        }

                        salvar.adicionaCampo("ent_codempresa", 2, true, false, txtCodEmpresa.getText());
                    }

                    DBUtil.gravaAutoCopia(getCodigoFilial(), statement, salvar, "fil_codigo", ParametrosGerais.getCopiaPaciente(),
                            "paciente", Integer.parseInt(codigo), false, codigoOrigemPaciente, null);

                    if (getStatus() == 3) {
                        // INFORMA QUE O PACIENTE ESTÁ COM DADOS ALTERADOS
                        salvar.limpar();
                        salvar.setTabela("pacientelabexterno");
                        salvar.setOperacao(2);
                        salvar.adicionaCampo("fil_codigo", 2, false, true, getCodigoFilial());
                        salvar.adicionaCampo("pac_codigo", 2, false, true, codigo);
                        salvar.adicionaCampo("ple_exportado", 4, false, false, false);

                        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaPaciente());
                    }

                    salvar.limpar();
                    salvar.setTabela("pacientemedicamento");
                    salvar.setOperacao(1);
                    salvar.adicionaCampo("fil_codigo", 2, false, true, getCodigoFilial());
                    salvar.adicionaCampo("pac_codigo", 2, false, true, codigo);

                    DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaPaciente());

                    if (modeloMed.getRowCount() > 0) {
                        salvar.setOperacao(0);
                        for (int i = 0; i < modeloMed.getRowCount(); i++) {
                            SalvaDados select = new SalvaDados();
                            select.setTabela("paciente");
                            select.setOperacao(1);
                            select.adicionaCampo("fil_codigo", 2, false, true, getCodigoFilial());
                            select.adicionaCampo("pac_codigo", 2, false, true, codigo);

                            salvar.limpar();
                            salvar.adicionaCampo("fil_codigo", 2, false, true, getCodigoFilial());
                            salvar.adicionaCampo("pac_codigo", 2, false, true, codigo);
                            salvar.adicionaCampo("mto_codigo", 2, false, true, modeloMed.getValueAt(i, 0));
                            salvar.adicionaCampo("pme_dosagem", 0, true, false, StringUtil.textoDBEscape(modeloMed.getValueAt(i, 2) != null ? modeloMed.getValueAt(i, 2).toString() : ""));
                            DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaPaciente(), select);
                        }
                    }

                    String codigoBaseWeb = Variaveis.codigoBaseWeb;
                    if (!Variaveis.filialPadrao.equals(getCodigoFilial())) {
                        codigoBaseWeb = ExportaWeb.getCodigoBaseWeb(statement, getCodigoFilial());
                    }

                    if (tipoPaciente.equalsIgnoreCase("A")) {
                        salvar.limpar();

                        salvar.setTabela("pacienteentidade");
                        salvar.setOperacao(1);
                        salvar.adicionaCampo("fil_codigo", 2, false, true, getCodigoFilial());
                        salvar.adicionaCampo("pac_codigo", 2, false, true, codigo);
                        salvar.adicionaCampo("pen_tipo", 0, false, true, StringUtil.textoDBEscape("C"));

                        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaPaciente());

                        if (modeloColetador.getRowCount() > 0) {

                            salvar.setOperacao(0);

                            for (int i = 0; i < modeloColetador.getRowCount(); i++) {
                                salvar.limpar();

                                salvar.adicionaCampo("fil_codigo", 2, false, true, getCodigoFilial());
                                salvar.adicionaCampo("pac_codigo", 2, false, true, codigo);
                                salvar.adicionaCampo("ent_codigo", 2, false, true, modeloColetador.getValueAt(i, 0));
                                salvar.adicionaCampo("pen_comissao", 2, true, false, Funcoes.limpaDecimal(modeloColetador.getValueAt(i, 2).toString()));
                                salvar.adicionaCampo("pen_tipo", 0, true, false, StringUtil.textoDBEscape("C"));

                                DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaPaciente());
                            }
                        }

                        String[] comandoPE = {"codigoBase", codigoBaseWeb, "codigoPaciente", codigo};
                        if (Variaveis.exportarWebFilial) {
                            DBUtil.insereExportaWeb(statement, "pacienteentidade", "D", comandoPE);
                        }

                        SalvaDados excluirEntidadeDestino = new SalvaDados("pacienteentidadedestino", 1);
                        excluirEntidadeDestino.adicionaCampo("fil_codigo", 2, false, true, getCodigoFilial());
                        excluirEntidadeDestino.adicionaCampo("pac_codigo", 2, false, true, codigo);
                        DBUtil.gravaAutoCopia(statement, excluirEntidadeDestino, "fil_codigo", ParametrosGerais.getCopiaPaciente());

                        if (contatos.size() > 0) {
                            salvar.setOperacao(0);

                            SalvaDados salvarEntidadeDestino = new SalvaDados("pacienteentidadedestino");
                            salvarEntidadeDestino.setAdicionarAspasSimplesString(false);
                            salvarEntidadeDestino.adicionaCampo("fil_codigo", 2, false, true, getCodigoFilial());
                            salvarEntidadeDestino.adicionaCampo("pac_codigo", 2, false, true, codigo);
                            salvarEntidadeDestino.adicionaCampo("ent_codigo", 2, false, true);
                            salvarEntidadeDestino.adicionaCampo("des_codigo", 0, false, true);

                            for (ContatoAlimento contato : contatos) {
                                salvar.limpar();

                                salvar.adicionaCampo("fil_codigo", 2, false, true, getCodigoFilial());
                                salvar.adicionaCampo("pac_codigo", 2, false, true, codigo);
                                salvar.adicionaCampo("ent_codigo", 2, false, true, contato.getCodigo());
                                salvar.adicionaCampo("pen_tipo", 0, true, false, StringUtil.textoDBEscape("O"));
                                salvar.adicionaCampo("pen_endereco", 0, true, false, StringUtil.textoDBEscape(contato.getEndereco()));
                                salvar.adicionaCampo("pen_responsavel", 4, true, false, contato.isResponsavel());

                                if (contato.isExcluir()) {
                                    salvar.setOperacao(1);
                                } else if (contato.isAlterar()) {
                                    salvar.setOperacao(2);
                                } else {
                                    salvar.setOperacao(0);
                                }

                                if (contato.isExcluir() || contato.isAlterar() || contato.isInserir()) {
                                    DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaPaciente());
                                }

                                salvarEntidadeDestino.setValor("ent_codigo", contato.getCodigo());

                                for (String destino : contato.getDestinosProibidos()) {
                                    salvarEntidadeDestino.setValor("des_codigo", StringUtil.textoDBEscape(destino));
                                    DBUtil.gravaAutoCopia(statement, salvarEntidadeDestino, "fil_codigo",
                                            ParametrosGerais.getCopiaPaciente());

                                    String[] comandoDestinos = {"codigoBase", codigoBaseWeb, "codigoPaciente", codigo,
                                        "codigoEntidade", String.valueOf(contato.getCodigo()), "codigoDestino", destino};
                                    if (Variaveis.exportarWebFilial) {
                                        DBUtil.insereExportaWeb(statement,
                                                "pacienteentidade",
                                                "I",
                                                comandoDestinos);
                                    }
                                }
                            }
                        }
                    }

                    String[] comando = {"codigoBase", codigoBaseWeb, "codigoPaciente", codigo,
                                        "nomePaciente", txtNome.getTextDB(), "senhaPaciente", senhaWeb,
                                        "cpfPaciente", txtCPF.getTextDB(), "sifPaciente", txtSIF.getTextDB(),
                                        "proprietarioPaciente", txtProprietario.getTextDB(), "bloqueadoWebPaciente",
                                        (checkBloqueadoWeb.isSelected() ? "true" : "false")};
                    if (!Funcoes.textoVazio(codigoBaseWeb)) {
                        DBUtil.insereExportaWeb(statement, "paciente",
                                getStatus() == 2
                                ? "I"
                                : "A", comando);
                    }

                    verificaFilialExportaWeb(statement, getCodigoFilial(), codigo);

                    if (getStatus() == 3) {
                        Util.gravaAlteracaoPaciente(statement, codigo);
                    }

                    Conexao.arquivaSQL();

                    if ((codigoApoiado != null || getStatus() == 2)
                            && tipoPaciente.equalsIgnoreCase("C")) {
                        enviarPacienteIntegracao(codigo, getStatus() == 3
                                ? "A"
                                : "I");
                    }

                    codigoPacienteInseridoAlterado = Integer.parseInt(codigo);
                } catch (Exception ex) {
                    try {
                        Conexao.anulaSQL();
                        ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Paciente (1546)");
                    } catch (Exception e) {
                    }
                }
                if (limparTela) {
                    limparCampos(isEdicao);
                    setStatus(1);
                    controlaCampos();
                }
            }
        }
    }

}
