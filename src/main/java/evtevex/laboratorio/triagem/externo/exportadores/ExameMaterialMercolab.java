/*
 * Key that pairs an exam code and a material code and also carries a codExameEvtevex value. All
 * three fields are non-null after construction, because null becomes an empty string.
 */
package evtevex.laboratorio.triagem.externo.exportadores;

class ExameMaterialMercolab {

    final String exame;
    final String material;
    final String codExameEvtevex;

    ExameMaterialMercolab(String exame, String material, String codExameEvtevex) {
        this.exame = (exame != null) ? exame : "";
        this.material = (material != null) ? material : "";
        this.codExameEvtevex = (codExameEvtevex != null) ? codExameEvtevex : "";
    }

    @Override
    public int hashCode() {
        // codExameEvtevex is not part of the hash.
        return exame.hashCode() + material.hashCode();
    }

    /**
     * equals also ignores codExameEvtevex. Entries that differ only in that code are equal, which
     * keeps equals consistent with hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ExameMaterialMercolab)) {
            return false;
        }
        ExameMaterialMercolab outro = (ExameMaterialMercolab) obj;
        return exame.equals(outro.exame) && material.equals(outro.material);
    }
}
