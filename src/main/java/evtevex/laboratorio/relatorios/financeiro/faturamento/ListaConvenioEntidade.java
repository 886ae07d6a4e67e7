/*
 * Collects convention/entity pairs without duplicates and keeps running totals per pair and per
 * entity. adicionaConvenioEntidade registers a pair and its entity. The add methods only update
 * entries already registered, so registration must come first. Every amount added to a pair is
 * also added to its entity's total. Lookups compare codes, not object identity, so a caller can
 * pass a fresh ConvenioEntidade carrying the same codes to reach the stored entry.
 */
package evtevex.laboratorio.relatorios.financeiro.faturamento;

import java.math.BigDecimal;
import java.util.ArrayList;

class ListaConvenioEntidade {

    /**
     * One entry per distinct convention/entity code pair, holding the per-pair amounts and
     * registration data.
     */
    ArrayList<ConvenioEntidade> listaConvenioEntidade;
    /**
     * One entry per distinct entity code, holding totals summed over all of its pairs.
     */
    ArrayList<Entidade> listaEntidade;

    public ListaConvenioEntidade() {
        this.listaConvenioEntidade = new ArrayList<>();
        this.listaEntidade = new ArrayList<>();
    }

    /**
     * Looks the entity up by code, so the totals held by the argument itself are ignored. An
     * unregistered entity gives zero, not null.
     */
    public BigDecimal getSomatorioValorBase(Entidade entidade) {
        if (listaEntidade == null || entidade == null) {
            return BigDecimal.ZERO;
        }

        for (int i = 0; i < listaEntidade.size(); i++) {
            Entidade aux = listaEntidade.get(i);
            if (aux != null && aux.codigoEntidade == entidade.codigoEntidade) {
                return aux.somatorioValorBase;
            }
        }

        return BigDecimal.ZERO;
    }

    /**
     * Same lookup as getSomatorioValorBase, returning the commission total.
     */
    public BigDecimal getSomatorioValorComissao(Entidade entidade) {
        if (listaEntidade == null || entidade == null) {
            return BigDecimal.ZERO;
        }

        for (int i = 0; i < listaEntidade.size(); i++) {
            Entidade aux = listaEntidade.get(i);
            if (aux != null && aux.codigoEntidade == entidade.codigoEntidade) {
                return aux.somatorioValorComissao;
            }
        }

        return BigDecimal.ZERO;
    }

    public void adicionaConvenioEntidade(ConvenioEntidade convenioEntidade) {
        if (listaConvenioEntidade == null || listaEntidade == null
                || convenioEntidade == null) {
            return;
        }

        // Primeiramente, verifica se
        // o par convenio/entidade já existe.
        boolean existe = false;
        for (int i = 0; i < listaConvenioEntidade.size(); i++) {
            ConvenioEntidade aux = listaConvenioEntidade.get(i);
            if (aux != null
                    && aux.codigoConvenio == convenioEntidade.codigoConvenio
                    && aux.codigoEntidade == convenioEntidade.codigoEntidade) {
                existe = true;
                break;
            }
        }
        // When the pair already exists, the argument is dropped and the stored object stays.
        // Amounts or data set on the new object are therefore not kept.
        if (!existe) {
            listaConvenioEntidade.add(convenioEntidade);
        }

        // Segundo, verifica se a entidade já existe.
        existe = false;
        for (int i = 0; i < listaEntidade.size(); i++) {
            Entidade aux = listaEntidade.get(i);
            if (aux != null
                    && aux.codigoEntidade == convenioEntidade.codigoEntidade) {
                existe = true;
                break;
            }
        }
        // An entity is created once even when it appears under several conventions. For example,
        // adding pairs (1,5) and (2,5) yields two pairs but a single entity 5.
        if (!existe) {
            listaEntidade.add(new Entidade(convenioEntidade.codigoEntidade));
        }
    }

    /**
     * Adds to the matching pair's valorBase and to its entity's somatorioValorBase, stopping at
     * the first match in each list. For example, adding 100 to (1,5) and then 50 to (2,5) leaves
     * the pairs at 100 and 50 and entity 5 at 150.
     */
    public void adicionaValorBaseComissao(ConvenioEntidade convenioEntidade,
            BigDecimal valorBase) {
        if (listaConvenioEntidade == null || convenioEntidade == null
                || valorBase == null) {
            return;
        }

        for (int i = 0; i < listaConvenioEntidade.size(); i++) {
            ConvenioEntidade aux = listaConvenioEntidade.get(i);
            if (aux != null
                    && aux.codigoConvenio == convenioEntidade.codigoConvenio
                    && aux.codigoEntidade == convenioEntidade.codigoEntidade) {
                aux.valorBase = aux.valorBase.add(valorBase);
                break;
            }
        }

        // Runs even when no pair matched, so an entity already known from another pair still
        // receives the amount.
        for (int i = 0; i < listaEntidade.size(); i++) {
            Entidade aux = listaEntidade.get(i);
            if (aux != null
                    && aux.codigoEntidade == convenioEntidade.codigoEntidade) {
                aux.somatorioValorBase = aux.somatorioValorBase.add(valorBase);
                break;
            }
        }
    }

    /**
     * Same accumulation as adicionaValorBaseComissao, applied to valorComissao and
     * somatorioValorComissao.
     */
    public void adicionaValorComissao(ConvenioEntidade convenioEntidade,
            BigDecimal valorComissao) {
        if (listaConvenioEntidade == null || convenioEntidade == null
                || valorComissao == null) {
            return;
        }

        for (int i = 0; i < listaConvenioEntidade.size(); i++) {
            ConvenioEntidade aux = listaConvenioEntidade.get(i);
            if (aux != null
                    && aux.codigoConvenio == convenioEntidade.codigoConvenio
                    && aux.codigoEntidade == convenioEntidade.codigoEntidade) {
                aux.valorComissao = aux.valorComissao.add(valorComissao);
                break;
            }
        }

        for (int i = 0; i < listaEntidade.size(); i++) {
            Entidade aux = listaEntidade.get(i);
            if (aux != null
                    && aux.codigoEntidade == convenioEntidade.codigoEntidade) {
                aux.somatorioValorComissao = aux.somatorioValorComissao.add(valorComissao);
                break;
            }
        }
    }

    /**
     * Returns the stored pair matching both codes if any of its fields, checked in this order, is
     * non-null. A pair built by the ConvenioEntidade constructor starts with valorBase at zero, so
     * it is returned whenever found unless both amounts were set to null. Null means no such pair.
     */
    public ConvenioEntidade getEntidadeConfigurada(ConvenioEntidade convenioEntidade) {
        if (listaConvenioEntidade == null || convenioEntidade == null) {
            return null;
        }

        for (int i = 0; i < listaConvenioEntidade.size(); i++) {
            ConvenioEntidade aux = listaConvenioEntidade.get(i);
            if (aux != null
                    && aux.codigoConvenio == convenioEntidade.codigoConvenio
                    && aux.codigoEntidade == convenioEntidade.codigoEntidade) {

                if (aux.fantasiaCadastro != null) {
                    return aux;
                }
                if (aux.razaoSocialCadastro != null) {
                    return aux;
                }
                if (aux.foneCadastro != null) {
                    return aux;
                }
                if (aux.enderecoCadastro != null) {
                    return aux;
                }
                if (aux.faxCadastro != null) {
                    return aux;
                }
                if (aux.complementoCadastro != null) {
                    return aux;
                }
                if (aux.cepCadastro != null) {
                    return aux;
                }
                if (aux.valorBase != null) {
                    return aux;
                }
                if (aux.valorComissao != null) {
                    return aux;
                }

                return null;
            }
        }

        return null;
    }

    /**
     * Overwrites all seven registration fields of the stored pair, nulls included, and leaves the
     * amounts untouched. Does nothing if the pair was never registered.
     */
    public void configurarEntidade(ConvenioEntidade convenioEntidade, String fantasiaCadastro,
            String razaoSocialCadastro, String foneCadastro, String enderecoCadastro,
            String faxCadastro, String complementoCadastro, String cepCadastro) {
        if (listaConvenioEntidade == null || convenioEntidade == null) {
            return;
        }

        for (int i = 0; i < listaConvenioEntidade.size(); i++) {
            ConvenioEntidade aux = listaConvenioEntidade.get(i);
            if (aux != null
                    && aux.codigoConvenio == convenioEntidade.codigoConvenio
                    && aux.codigoEntidade == convenioEntidade.codigoEntidade) {

                aux.fantasiaCadastro = fantasiaCadastro;
                aux.razaoSocialCadastro = razaoSocialCadastro;
                aux.foneCadastro = foneCadastro;
                aux.enderecoCadastro = enderecoCadastro;
                aux.faxCadastro = faxCadastro;
                aux.complementoCadastro = complementoCadastro;
                aux.cepCadastro = cepCadastro;

                break;
            }
        }
    }
}
