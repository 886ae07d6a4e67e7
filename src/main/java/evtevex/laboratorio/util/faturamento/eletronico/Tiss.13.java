package evtevex.laboratorio.util.faturamento.eletronico;
import evtevex.comum.dados.faturamento.DadosExameFaturamento;
import evtevex.comum.dados.faturamento.DadosFaturamento;
import evtevex.util.StringUtil;
import evtevex.util.ValidaDoc;
import evtevex.util.tabela.Registro;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

/**
 * Applies edits made to one request and to the electronic billing settings to every other request
 * that shares the same patient, doctor, branch or insurer.
 */
public class Tiss extends AbstractFaturamentoEletronico implements FaturamentoEletronico {

    @Override
    public void aplicarModificacoesGerais(ArrayList<DadosFaturamento> requisicoes,
            DadosFaturamento requisicao, DadosFaturamento requisicaoModificada,
            Registro configuracaoEletronico,
            Registro configuracaoEletronicoModificada) {

        // If any argument is null, nothing is changed.
        if (requisicoes == null || requisicao == null || requisicaoModificada == null
                || configuracaoEletronico == null || configuracaoEletronicoModificada == null) {
            return;
        }

        // Only keys already in the original settings are copied. Keys that exist only in the
        // modified settings are ignored.
        Set<String> al = configuracaoEletronico.getKeySet();
        Iterator<String> it = al.iterator();

        while (it.hasNext()) {
            String chave = it.next();
            Object valor = configuracaoEletronicoModificada.getValor(chave);

            if (chave.equalsIgnoreCase("cnpjPrestadorNaOperadora")) {
                if (!configuracaoEletronico.getBoolean("adicionarCNPJOperadora")) {
                    if (!ValidaDoc.checkDoc(valor.toString(), 7)) {
                        configuracaoEletronico.setValor(chave, valor);
                    }
                }
            } else {
                configuracaoEletronico.setValor(chave, valor);
            }
        }

        // Requests are matched on the values of the unedited request, since the edit may have
        // changed them. The replacement values come from the modified request.
        for (int i = 0; i < requisicoes.size(); i++) {
            DadosFaturamento requisicaoAux = requisicoes.get(i);

            // This is a reference comparison, so the modified request itself is skipped.
            if (requisicaoAux != requisicaoModificada) {
                if (requisicao.getCodigoPaciente() == requisicaoAux.getCodigoPaciente()) {
                    requisicaoAux.setNomePaciente(requisicaoModificada.getNomePaciente());
                }

                // A doctor matches only when CRM, council and UF all agree, ignoring case. All
                // identifying fields are then replaced together.
                if (requisicao.getCRMMedico().equalsIgnoreCase(requisicaoAux.getCRMMedico())
                        && requisicao.getConselhoMedico().equalsIgnoreCase(requisicaoAux.getConselhoMedico())
                        && requisicao.getUFMedico().equalsIgnoreCase(requisicaoAux.getUFMedico())) {
                    requisicaoAux.setNomeMedico(requisicaoModificada.getNomeMedico());
                    requisicaoAux.setConselhoMedico(requisicaoModificada.getConselhoMedico());
                    requisicaoAux.setCRMMedico(requisicaoModificada.getCRMMedico());
                    requisicaoAux.setUFMedico(requisicaoModificada.getUFMedico());
                    requisicaoAux.setCpfMedico(requisicaoModificada.getCpfMedico());
                    requisicaoAux.setCodigoMedicoOperadora(requisicaoModificada.getCodigoMedicoOperadora());
                    requisicaoAux.setXmlCbo(requisicaoModificada.getXmlCbo());
                }

                if (requisicao.getCodigoFilial() == requisicaoAux.getCodigoFilial()) {
                    requisicaoAux.setRazaoSocialFilial(requisicaoModificada.getRazaoSocialFilial());
                    requisicaoAux.setCnpjFilial(requisicaoModificada.getCnpjFilial());
                    requisicaoAux.setCodigoCnesExecutante(requisicaoModificada.getCodigoCnesExecutante());
                }

                if (requisicao.getCodigoConvenio() == requisicaoAux.getCodigoConvenio()) {
                    requisicaoAux.setTipoTabela(requisicaoModificada.getTipoTabela());
                }

                // An exam matches on its exam code (ignoring case) and material code. Its AMB code
                // is copied only when the insurer and price table also match, and the first match
                // wins.
                for (int j = 0; j < requisicaoAux.getExamesCount(); j++) {
                    DadosExameFaturamento exame = requisicaoAux.getExame(j);

                    if (exame != null) {
                        for (int k = 0; k < requisicaoModificada.getExamesCount(); k++) {
                            DadosExameFaturamento exameModificado = requisicaoModificada.getExame(k);

                            if (exameModificado.getCodigoExame().equalsIgnoreCase(exame.getCodigoExame())
                                    && exameModificado.getCodigoMaterial() == exame.getCodigoMaterial()) {
                                if (requisicao.getCodigoConvenio() == requisicaoAux.getCodigoConvenio()
                                        && requisicao.getCodigoTabelaPreco() == requisicaoAux.getCodigoTabelaPreco()) {
                                    exame.setCodigoAMB(exameModificado.getCodigoAMB());
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private String limpaCNPJ(String cnpj) {
        return StringUtil.limpaString(cnpj, new String[]{",", ".", "/", "-"});
    }

    @Override
    public Object[] getListaDadosAdicionais() {
        return null;
    }

    @Override
    public void setListaDadosAdicionais(Object[] listaDadosAdicionais) {
    }

    @Override
    public ArrayList<AbstractFaturamentoEletronico.ErroCampoBPA> getCamposIncorretosBPA(DadosFaturamento requisicao, String guia) {
        return null;
    }

    @Override
    public ArrayList<JanelaConfiguracaoFaturamentoBPA.CampoBPA> getCamposObrigatoriosBPA() {
        return null;
    }
}
