package evtevex.laboratorio.util.faturamento.eletronico.tiss;

import evtevex.util.Funcoes;

public enum VersaoTiss {

    /**
     * numero is major*10000 + minor*100 + patch, so "3.05.00" gives 30500. Comparisons use it, so
     * any new version needs a larger number.
     */
    V_2_01_03("2.01.03", 20103),
    V_2_02_01("2.02.01", 20201),
    V_2_02_02("2.02.02", 20202),
    V_2_02_03("2.02.03", 20203),
    V_3_00_01("3.00.01", 30001),
    V_3_01_00("3.01.00", 30100),
    V_3_02_00("3.02.00", 30200),
    V_3_02_01("3.02.01", 30201),
    V_3_02_02("3.02.02", 30202),
    V_3_03_00("3.03.00", 30300),
    V_3_03_01("3.03.01", 30301),
    V_3_03_02("3.03.02", 30302),
    V_3_03_03("3.03.03", 30303),
    V_3_04_00("3.04.00", 30400),
    V_3_04_01("3.04.01", 30401),
    V_3_05_00("3.05.00", 30500),
    V_4_00_00("4.00.00", 40000),
    V_4_00_01("4.00.01", 40001), 
    V_4_01_00("4.01.00", 40100);

    private String descricao;
    private Integer numero;

    private VersaoTiss(String descricao, Integer numero) {
        this.descricao = descricao;
        this.numero = numero;
    }

    public String getDescricao() {
        return descricao;
    }

    public Integer getNumero() {
        return numero;
    }

    /**
     * Retorna a VersaoTiss através da descricao informada, null caso a versao não exista de acordo com as versoes
     * possíveis.
     *
     * @param descricaoVersao
     * @return
     */
    public static VersaoTiss getVersaoPorDescricao(String descricaoVersao) {
        VersaoTiss versao = null;
        if (!Funcoes.textoVazio(descricaoVersao)) {
            for (VersaoTiss v : VersaoTiss.values()) {
                // Needs the exact dotted text, such as "4.00.01". "4.0.1" gives null, as does
                // empty text.
                if (descricaoVersao.equalsIgnoreCase(v.getDescricao())) {
                    return v;
                }
            }
        }
        return versao;
    }

    /**
     * Método que dada uma versaoTiss compoara com a sua versao atual, caso a sua versao seja maior ou igual a versao
     * passada como referencia ele retorna true, senão false;
     *
     * @param versaoTiss
     * @return
     */
    public boolean isVersaoMaior(VersaoTiss versaoTiss) {
        // Equal versions also return true. The argument must not be null.
        if (this.getNumero() >= versaoTiss.getNumero()) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return descricao;
    }
}
