/*
 * Holds a status string, one ExpInfo with five int experience and level figures, and a list of
 * TaskList entries, each made of status, value and key strings. Level's fields are public and also
 * have accessors, so callers can use either. ExpInfo and TaskList are inner classes rather than
 * static nested ones. Creating one in code needs an enclosing Level, as in level.new ExpInfo(),
 * and each instance keeps a reference to that Level.
 */
package com.pelredor.bdp.bean;

import java.util.List;

public class Level {
    public String status;
    public ExpInfo exp_info;
    public List<TaskList> task_list;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ExpInfo getExp_info() {
        return exp_info;
    }

    public void setExp_info(ExpInfo exp_info) {
        this.exp_info = exp_info;
    }

    public List<TaskList> getTask_list() {
        return task_list;
    }

    public void setTask_list(List<TaskList> task_list) {
        this.task_list = task_list;
    }

    @Override
    public String toString() {
        return "Level [status=" + status + ", exp_info=" + exp_info + ", task_list=" + task_list + "]";
    }

    public class ExpInfo{
        /**
         * Every int here starts at 0, so an ExpInfo that was never filled reads as level 0 with no
         * experience.
         */
        private int next_level;

        public int getNext_level() {
            return next_level;
        }

        public void setNext_level(int next_level) {
            this.next_level = next_level;
        }

        public int getDec_exp() {
            return dec_exp;
        }

        public void setDec_exp(int dec_exp) {
            this.dec_exp = dec_exp;
        }

        public int getCur_exp() {
            return cur_exp;
        }

        public void setCur_exp(int cur_exp) {
            this.cur_exp = cur_exp;
        }

        public int getExp() {
            return exp;
        }

        public void setExp(int exp) {
            this.exp = exp;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        private int dec_exp;
        private int cur_exp;
        private int exp;
        private int level;

        @Override
        public String toString() {
            return "ExpInfo [next_level=" + next_level + ", dec_exp=" + dec_exp + ", cur_exp=" + cur_exp + ", exp="
                    + exp + ", level=" + level + "]";
        }
    }

    /**
     * All three strings stay null until set, and toString then prints them as "null".
     */
    public class TaskList{
      private String status;
      private String value;
      private String key;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

        @Override
        public String toString() {
            return "TaskList [status=" + status + ", value=" + value + ", key=" + key + "]";
        }
    }
}
